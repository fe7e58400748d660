/*
 * Unbinds an account from push by removing it from the local push database and posting the
 * caller's parameters as a JSON body to the report host's UnRegPushApp path. asyncSubmit wraps the
 * caller's callback, builds one PushTokenUnBindUidTask and a completion condition, and hands both
 * to PushThreadPool as a scheduled task with no initial delay and a 5000 ms period. Each run of
 * call() posts once, records the outcome as hiido events and metrics counters through
 * PushReporter, and passes the server's resCode (or -1) to the callback. The condition compares
 * results with REPORT_SUCCESS.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.text.TextUtils;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.base.PushTaskCondition;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.util.PushLog;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class PushTokenUnBindUid {

    public static final String TAG = "PushTokenUnBindUid";
    private static final String urlPath = "/push/UnRegPushApp";
    private static final PushTokenUnBindUid instance = new PushTokenUnBindUid();

    public interface Callback {
        void onFinish(int appId, String account, int errcode);
    }

    private PushTokenUnBindUid() {
    }

    public static PushTokenUnBindUid getinstance() {
        return instance;
    }

    /**
     * Each call builds a new task and its own tryCount, so the retry budget covers one
     * submission.
     */
    public void asyncSubmit(Context context, Map<String, Object> aParams, Callback tCb) {

        // The lambda checks tCb for null, so callers may pass no callback.
        PushTokenUnBindUidTask task = new PushTokenUnBindUidTask(context, aParams, (appid, account, errcode) -> {
            if (tCb != null) {
                tCb.onFinish(appid, account, errcode);
            }
        });

        // Stops retrying once the report succeeds or this submission's attempt count exceeds five
        PushTaskCondition c = new PushTaskCondition() {

            private int tryCount = 0;

            @Override
            public boolean isTaskComplete( final Object result ) {

                // tryCount belongs to this submission. Starting from 0, six checks increment it
                // to 6, and the next check ends the schedule whatever the result.
                if ( tryCount > 5 ) return true;

                tryCount ++;

                // REPORT_SUCCESS is boxed to Integer 0 here, so only an Integer result of 0 counts
                // as success.
                return result.equals( PushTokenUnBindUidTask.REPORT_SUCCESS );
            }
        };

        PushThreadPool.getPool().addScheduledTask( "PushTokenUnBindUid", task, 0, 5000, TimeUnit.MILLISECONDS, c );
    }


    /**
     * Each run reads its inputs from mParams and reports through PushReporter; the int it returns
     * is one of the three codes below.
     */
    public static class PushTokenUnBindUidTask  implements Callable<Integer> {

        /**
         * Result codes returned by call(): 0 for a successful post, 1 for a failed one, 2 for
         * timeout.
         */
        public static int REPORT_SUCCESS = 0;
        public static int REPORT_FAILED = 1;
        public static int REPORT_TIMEOUT = 2;

        private int reportState;
        /**
         * Holds the response body, set only after an HTTP 200; call() parses it for resCode.
         */
        private String reposeContent;
        private String mPkgName;
        private Map<String, Object> mParams;
        private Callback tCb;
        /**
         * True selects PushHttpUtil.post and tags reports "1"; false selects postUseSystem and
         * tags them "0".
         */
        private boolean mUseCronet= true;
        private Context ctx;
        private String hdid;
        private boolean isTest;
        /**
         * Failure text sent with fail events. The empty-body case appends to the current value,
         * giving for example "uploadInitState reposeContent is null or empty".
         */
        private String uploadReason = "uploadInitState";

        /**
         * Package name, hdid and test flag are read once here, so every run of this task posts
         * with the same values; context must not be null.
         */
        public PushTokenUnBindUidTask(Context context, Map<String, Object> aParams, Callback tCb) {
            this.ctx = context;
            this.mPkgName = context.getPackageName();
            this.mParams = aParams;
            this.tCb = tCb;
            this.hdid = DeviceProxy.getHdid(context);
            this.isTest = CommonHelper.getTestFlag(context);
        }


        /**
         * Returns true only for an HTTP 200 with a non-empty body; every other outcome, including
         * any exception, returns false and leaves its cause in uploadReason.
         */
        private boolean doSubmit() {
            try {
                String host = PushHostCreator.getReportHost(mPkgName, isTest);
                // The hdid goes as a request parameter as well as the JSON body built from
                // mParams.
                PushHttpReq req = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, host, urlPath, makeParams()).addParams("hdid", hdid);

                PushLog.log( TAG, "doSubmit >>>" + mUseCronet + ", " + req);
                PushHttpResp rsp;
                if (mUseCronet) {
                    rsp = PushHttpUtil.post(isTest, req);
                } else {
                    rsp = PushHttpUtil.postUseSystem(isTest, req);
                }
                PushLog.log(TAG, "doSubmit <<< " + rsp);

                int statusCode = rsp.statusCode;
                if (statusCode != HttpURLConnection.HTTP_OK) {
                    // For example, a 500 response gives "httpCode:500, reason:" followed by the
                    // response result.
                    uploadReason = "httpCode:" + statusCode+", reason:" + rsp.result;
                    return false;
                }

                this.reposeContent = rsp.result;

                if( (this.reposeContent == null) || (this.reposeContent.isEmpty())){
                    uploadReason = uploadReason +" reposeContent is null or empty";
                    return false;
                }

            } catch (Exception e) {

                e.printStackTrace();
                PushLog.log(TAG, "doSubmit, post failed " + e.toString());

                uploadReason = e.toString();
                return false;
            }

            return true;
        }

        private void invokeCb(int appid, String account, int errcode) {
            if (this.tCb != null) {
                PushLog.log(TAG, "- invokeCb: appid=" + appid + ",accout=" + account + ",rescode=" + errcode);
                this.tCb.onFinish(appid, account, errcode);
            }
        }

        /**
         * Copies every map entry into a JSONObject; if any put throws, the request is sent with an
         * empty string as its body.
         */
        private String makeParams()
        {
            JSONObject params = new JSONObject();
            try {
                for( Map.Entry<String, Object> m:mParams.entrySet())
                {
                    params.put(m.getKey(), m.getValue());
                }
            }
            catch (Throwable t)
            {
                PushLog.log("set json data exception "+t.getMessage() );
                return "";
            }
            return params.toString();
        }

        @Override
        public Integer call() {
            PushLog.log( "YYTokenUnBindHttp.ReportTask::run" );

            String account = (String)mParams.get("account"), tokenId = (String)mParams.get("tokenID");
            Integer appid = (Integer) mParams.get("appID");

            if( ! TextUtils.isEmpty(account) )
            {
                // The local removal happens on every run, before the request and whatever its
                // outcome.
                PushDBHelper.getInstance(this.ctx).removeAccountFromDB(account);
            }

            PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindReqByHttpCnt");

            reportState = REPORT_TIMEOUT;
            // reportState ends up REPORT_SUCCESS exactly when doSubmit returned true, and
            // REPORT_FAILED otherwise.
            if( doSubmit() ) {
                reportState = REPORT_SUCCESS;
            } else {
                reportState = REPORT_FAILED;
            }

            try {
                if (!TextUtils.isEmpty(this.reposeContent)) {
                    JSONObject jobj = new JSONObject( this.reposeContent );
                    // If the body is not JSON or has no resCode, the exception is caught below
                    // and the callback gets -1.
                    int retCode = jobj.getInt("resCode");
                    if (reportState == REPORT_SUCCESS) {
                        // account must be a decimal number: parseLong throws otherwise, and the
                        // callback then gets -1. "1" marks a Cronet post, "0" a system post.
                        PushReporter.getInstance().newReportSucEvtToHiido(Long.parseLong(account), "AppUnBindResByHttpEventId",!mUseCronet? "0":"1", tokenId);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindResByHttpSucCnt");

                        // The callback gets the server's resCode rather than the report state, so
                        // a nonzero code can follow a successful post.
                        invokeCb(appid, account, retCode);
                    } else if (reportState == REPORT_FAILED) {
                        PushReporter.getInstance().newReportFailEvtToHiido(Long.parseLong(account), "AppUnBindResByHttpEventId", !mUseCronet ? "0" : "1", "401", uploadReason, tokenId);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindsResByHttpFailCnt");

                        invokeCb(appid, account, retCode);
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(Long.parseLong(account), "AppUnBindResByHttpEventId",!mUseCronet? "0":"1", "0", uploadReason, tokenId);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindResByHttpTimeoutCnt");

                        invokeCb(appid, account, -1);
                    }
                } else {
                    // An empty body means doSubmit failed before or at reading the response; the
                    // fail event carries code "401" and uploadReason, and the callback gets -1.
                    PushReporter.getInstance().newReportFailEvtToHiido(Long.parseLong(account), "AppUnBindResByHttpEventId",!mUseCronet? "0":"1", "401", uploadReason, tokenId);
                    PushReporter.getInstance().reportReturnCodeToMetrics("AppUnBindByHttpState", "appUnBindsResByHttpFailCnt");

                    invokeCb(appid, account, -1);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
                // appid is null when "appID" was absent; unboxing it in an earlier invokeCb call
                // throws, lands here, and is reported as appid 0.
                invokeCb(appid == null ? 0 : appid, account, -1);
            }

            // Callback and parsing errors above do not change the returned state.
            return reportState;
        }
    }

}

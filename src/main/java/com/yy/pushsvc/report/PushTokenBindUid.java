/*
 * Binds the device's stored push tokens to an app account by posting a JSON report to the push
 * server. asyncSubmitFrom first checks the ticket. It then has setReportValue build the payload in
 * the singleton's mJsonData from stored tokens, device identifiers and app data. Next it hands
 * that object, a wrapped callback and a retry condition to a PushTokenBindUidTask scheduled on
 * PushThreadPool. Each run of the task posts the payload, reports the outcome to hiido and
 * metrics, passes the server's result code to the callback and saves any new token ID the server
 * returns.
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
import com.yy.pushsvc.msg.TicketInfo;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.net.HttpURLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.util.encode.MD5Utils;

public class PushTokenBindUid{

    private static final String TAG = "PushTokenBindUid";

    /**
     * Replaced with a new object once the hdid, YY token and token-list reads in setReportValue
     * succeed, so a task keeps the object it was given even if a later submission rebuilds this
     * field.
     */
    private JSONObject mJsonData;

    private static final PushTokenBindUid instance;
    private static final String urlPath = "/push/RegPushApp";
    /**
     * Shared by every submission, not kept per task. Each condition check bumps it, and its value
     * when scheduling becomes part of the task name.
     */
    private static int tryCount = 0;
    /**
     * Set once when the class loads, so report versions built in different process lifetimes
     * differ even for the same account and tokens.
     */
    private static final long lifeCycleVersion;
    public interface Callback{
        public void onFinish(int appId, String account, int resCode);
    }
    private PushTokenBindUid(){
        mJsonData = new JSONObject();
    }

    static
    {
        instance = new PushTokenBindUid();
        lifeCycleVersion = System.currentTimeMillis();
    }

    public static PushTokenBindUid getinstance(){
        return instance;
    }

    /**
     * 上报版本：uid-生命周期版本-token列表的MD5
     */
    private String makeReportVersion(String uid, String tokenArray) {
        // Example: uid "123", lifeCycleVersion 1000 and a token array whose JSON text has MD5 m
        // give "123-1000-m". The version changes when the account, the process or the set of
        // stored tokens changes.
        StringBuilder b = new StringBuilder();
        b.append(uid).append("-").append(lifeCycleVersion).append("-").append(MD5Utils.getStringMd5(tokenArray));
        return b.toString();
    }

    /**
     * Returns true only when every read and put succeeds and at least one third-party token is
     * stored. An empty token list yields false, so the caller reports a parameter error instead of
     * posting.
     */
    private boolean setReportValue(Context ctx, String uid, int ticketType, String appTicket) {
        int tokenLength = -1;
        try {
            PushLog.log(TAG, ".setReportValue, uid:"+uid+",appTicketType:"+ticketType+", ticket:"+(StringUtil.isNullOrEmpty(appTicket) ? "empty" : "***"));
            String hdid = DeviceProxy.getHdid(ctx);
            String tToken = CommonHelper.getYYToken(ctx, hdid);

            JSONArray tokenArray = PushDBHelper.getInstance(ctx).getAllToken();
            mJsonData = new JSONObject();
            mJsonData.put("appID", AppPackageUtil.getAppKey(ctx));
            mJsonData.put("account", uid);
            String reportVer = makeReportVersion(uid, tokenArray.toString());
            mJsonData.put("reportVer", reportVer);
            mJsonData.put("ticket", AppPackageUtil.getAccountTicket(ctx));
            mJsonData.put("sdkVer", String.valueOf(CommonHelper.getVersion()));
            mJsonData.put("appVer", AppPackageUtil.getAppVersion(ctx));
            mJsonData.put("term", "1");
            mJsonData.put("multiBind", false);
            mJsonData.put("tokenID", tToken);
            mJsonData.put("deviceID", hdid);
            mJsonData.put("hdid", hdid);
            mJsonData.put("macAddr", "");
            mJsonData.put("appTicket", appTicket);
            mJsonData.put("appTicketType", ticketType);
            mJsonData.put("thirdToken", tokenArray);
            tokenLength = tokenArray.length();
        } catch (Throwable e) {
            PushLog.log(TAG, new StringBuilder(".setReportValue set json data exception ").append(e.getMessage()).toString());
            return false;
        }
        return tokenLength>0;
    }

    /**
     * 发起异步任务
     */
    public synchronized void asyncSubmitFrom(Context ctx, TicketInfo info, Callback cb){
        // A missing account, a missing ticket or ticket type -1 gives the callback
        // REPORT_PARAM_ERROR at once, on the caller's thread, without scheduling anything.
        if(StringUtil.isNullOrEmpty(info.uid)|| info.tickType == -1 || StringUtil.isNullOrEmpty(info.appTicket)){
            PushLog.log(TAG, ".asyncSubmitFrom, account is empty or appTicket is empty or appTicketType is -1");
            if(cb != null) cb.onFinish(AppPackageUtil.getAppKey(ctx), info.uid, PushTokenBindUidTask.REPORT_PARAM_ERROR);
            return;
        }

        if(setReportValue(ctx, info.uid, info.tickType, info.appTicket)) {
            // The wrapper lets the task call its callback while tolerating a null cb from the
            // caller.
            Callback taskCb = new Callback() {
                @Override
                public void onFinish(int appId, String account, int resCode) {
                    if(cb != null) cb.onFinish(appId, account, resCode);
                }
            };
            PushTokenBindUidTask task = new PushTokenBindUidTask(ctx, mJsonData, taskCb);
            // Calls one to six each bump attempts and return true only for REPORT_SUCCESS or
            // REPORT_PARAM_ERROR, so REPORT_FAILED gives false. The seventh call returns true
            // without looking at the result. attempts belongs to this task, while tryCount is
            // shared.
            PushTaskCondition condition = new PushTaskCondition() {
                private int attempts = 0;
                @Override
                public boolean isTaskComplete(Object result) {
                    if (attempts > 5) {
                        return true;
                    } else {
                        attempts++;
                        tryCount++;
                    }
                    return result.equals(PushTokenBindUidTask.REPORT_SUCCESS) || result.equals(PushTokenBindUidTask.REPORT_PARAM_ERROR);
                }
            };
            // Cancels any pool task registered under the unbind name before this bind is
            // scheduled.
            PushThreadPool.getPool().cancelTask("PushTokenUnBindUid");
            // The name is TAG plus tryCount at this moment, e.g. "PushTokenBindUid0" when no
            // condition check has run yet in this process.
            PushThreadPool.getPool().addScheduledTask(TAG + tryCount, task, 50, 8000, TimeUnit.MILLISECONDS, condition);
        }else{
            PushLog.log(TAG, ".asyncSubmitFrom, setReportValue failed");
            if(cb != null) cb.onFinish(AppPackageUtil.getAppKey(ctx), info.uid, PushTokenBindUidTask.REPORT_PARAM_ERROR);
        }
    }

    public static class PushTokenBindUidTask implements Callable<Integer> {
        public static int REPORT_FAILED = 1;
        public static int REPORT_TIMEOUT = 2;
        public static int REPORT_PARAM_ERROR = 3;
        public static int REPORT_SUCCESS = 0;
        /**
         * Outcome of the latest call(): REPORT_TIMEOUT at the start, then REPORT_SUCCESS or
         * REPORT_FAILED from doSubmit.
         */
        private int reportState;

        /**
         * Failure text sent with failure events. doSubmit overwrites it on HTTP errors and
         * exceptions, but appends to it when a 200 response has an empty body.
         */
        private String uploadReason = "uploadInitState";
        private String mPkgName;
        private Context context;
        private String reposeContent;
        private boolean isTest;
        /**
         * Starts null, so the first doSubmit loads the YY token and writes it into the payload.
         * After that it is kept, including any replacement the server sends.
         */
        private String tToken;
        /**
         * Selects PushHttpUtil.post when true and postUseSystem when false; it is also reported as
         * "1" or "0" with each event.
         */
        private boolean mUseCronet = true;
        private String hdid = "";
        private Callback tCb;
        private JSONObject mData = null;
        /**
         * Lets the catch block in call() tell whether a branch above it has already notified the
         * callback.
         */
        private boolean cbInvoked = false;


        public PushTokenBindUidTask(Context ctx, JSONObject json, Callback cb) {
            context = ctx;
            mPkgName = context.getPackageName();
            tCb = cb;
            hdid = DeviceProxy.getHdid(context);
            isTest = CommonHelper.getTestFlag(ctx);
            mData = json;
        }

        /**
         * Posts over HTTPS to the report host with hdid as an extra parameter. Returns true only
         * for HTTP 200 with a non-empty body, which stays in reposeContent for call() to parse. An
         * exception, including one from a null response, becomes false with its text as
         * uploadReason.
         */
        private boolean doSubmit() {
            boolean result = true;
            try {
                PushHttpReq.HttpProtocol protoType = PushHttpReq.HttpProtocol.HTTPS;
                if(StringUtil.isNullOrEmpty(tToken)){
                    tToken = CommonHelper.getYYToken(context, hdid);
                    mData.put("tokenID", tToken);
                }
                PushHttpReq req = new PushHttpReq(protoType, PushHostCreator.getReportHost(mPkgName, isTest), urlPath, mData.toString())
                        .addParams("hdid", hdid);
                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + req);
                PushHttpResp resp = null;
                if (mUseCronet) {
                    resp = PushHttpUtil.post(isTest, req);
                } else {
                    resp = PushHttpUtil.postUseSystem(isTest, req);
                }
                PushLog.log(TAG, "doSubmit <<< " + resp);
                int code = resp.statusCode;
                if (code != HttpURLConnection.HTTP_OK) {
                    result = false;
                    uploadReason = "httpCode:" + code + ", reason:" + resp.result;
                } else {
                    reposeContent = resp.result;
                    if ((reposeContent == null) || reposeContent.isEmpty()) {
                        result = false;
                        uploadReason = uploadReason+" reposeContent is null or empty";
                    }
                }

            } catch (Throwable e) {
                result = false;
                PushLog.log(TAG, "doSubmit, post failed " + e.toString());
                uploadReason = e.toString();
            }
            return result;
        }

        /**
         * cbInvoked is set even when tCb is null, so the catch block in call() does not try again.
         */
        private void invokeCb(int appId, String account, int resCode){
            cbInvoked = true;
            if(tCb != null) {
                StringBuilder sb = new StringBuilder("- invokeCb: ");
                sb.append("appid=").append(appId).append(",accout=").append(account).append(",rescode=").append(resCode);
                PushLog.log(TAG, sb.toString());
                tCb.onFinish(appId, account, resCode);
            }
        }

        /**
         * Re-checks the payload first; a parameter error returns without any callback. Otherwise
         * the callback gets the server's resCode when the body parses (0 if that field is absent),
         * or -1 when there is no body or parsing fails.
         */
        @Override
        public Integer call() {
            PushLog.log(TAG, ".ReportTask::run");
            // Both are reset on each run so an earlier call's outcome does not carry into this
            // one.
            reportState = REPORT_TIMEOUT;
            cbInvoked = false;
            int appKey = mData.optInt("appID");
            String account = mData.optString("account");
            int tickType = mData.optInt("appTicketType", -1);
            String tickt = mData.optString("appTicket");

            if(account.isEmpty() || tickt.isEmpty() || tickType==-1) {
                PushLog.log(".ReportTask::run, account is empty or appTicket is empty or appTicketType is -1");
                return REPORT_PARAM_ERROR;
            }
            // The request is counted before posting, so the count includes attempts that later
            // fail.
            PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindReqByHttpCnt");
            if (doSubmit()) {
                reportState = REPORT_SUCCESS;
            } else {
                reportState = REPORT_FAILED;
            }
            JSONObject resObj = null;
            try {
                if (!TextUtils.isEmpty(reposeContent)) {
                    resObj = new JSONObject(reposeContent);
                    int resCode = resObj.optInt("resCode");
                    // getLong throws if account is absent or not a number. That lands in the catch
                    // and gives the callback -1.
                    long uid = resObj.getLong("account");

                    if(reportState == REPORT_SUCCESS) {
                        PushReporter.getInstance().newReportSucEvtToHiido(uid, "AppBindResByHttpEventId", mUseCronet ? "1" : "0", tToken);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindResByHttpSucCnt");
                        invokeCb(appKey, account, resCode);
                    }else if(reportState == REPORT_FAILED){
                        PushReporter.getInstance().newReportFailEvtToHiido(uid, "AppBindResByHttpEventId", mUseCronet ? "1" : "0", "401", uploadReason, tToken);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindsResByHttpFailCnt");
                        invokeCb(appKey, account, resCode);
                    }else{
                        PushReporter.getInstance().newReportFailEvtToHiido(uid, "AppBindResByHttpEventId", mUseCronet ? "1" : "0", "0", uploadReason, tToken);
                        PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindResByHttpTimeoutCnt");
                        invokeCb(appKey, account, -1);
                    }

                    //服务器返回的tokenID与本地不同时，更新本地token
                    String tokenID = resObj.optString("tokenID");
                    if(!TextUtils.isEmpty(tokenID) && !tokenID.equals(tToken)) {
                       // Keeping the server's value here also stops later runs from reloading the
                       // old token, because doSubmit only fetches when tToken is empty.
                       tToken = tokenID;
                       CommonHelper.setYYToken(context, hdid, tToken);
                    }

                } else {
                    // With no response body, the payload's account supplies the uid. A non-numeric
                    // account throws here, and the catch reports -1.
                    long uid = Long.parseLong(account);
                    PushReporter.getInstance().newReportFailEvtToHiido(uid, "AppBindResByHttpEventId", mUseCronet ? "1" : "0", "401", uploadReason, tToken);
                    PushReporter.getInstance().reportReturnCodeToMetrics("AppBindByHttpState", "appBindsResByHttpFailCnt");
                    invokeCb(appKey, account, -1);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Calls back only if no branch above already did, so an exception after invokeCb,
                // for example while saving the token, does not notify twice.
                if (!cbInvoked) invokeCb(appKey, account, -1);
            }
            return reportState;
        }

    }

}

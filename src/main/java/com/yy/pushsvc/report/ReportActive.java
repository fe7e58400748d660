/*
 * Reports that the app's push service is active, tagged with a channel mask.
 * ReportActive.INSTANCE.doSubmit records a start event and queues one ReportActiveTask on
 * PushThreadPool. The task sends app, SDK and device details with the mask as JSON to the report
 * host's ReportActive path, then records a success event, or a failed event carrying the response
 * result or the stack trace.
 */
package com.yy.pushsvc.report;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.yy.hiidostatis.inner.util.hdid.DeviceProxy;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.http.PushHostCreator;
import com.yy.pushsvc.http.PushHttpReq;
import com.yy.pushsvc.http.PushHttpResp;
import com.yy.pushsvc.http.PushHttpUtil;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.TimerTask;

import org.json.JSONObject;

public enum ReportActive {
    INSTANCE;

    private static final String TAG = "ReportActive";
    private static final String urlPath = "/push/ReportActive";

    private static final String HIIDO_REPORT_START = "ReportActiveStart";
    private static final String HIIDO_REPORT_SUCESS = "ReportActiveSucess";
    private static final String HIIDO_REPORT_FAILED = "ReportActiveFailed";


    /**
     * Null context or params return silently with no event. The start event is reported before
     * queuing, so it is counted even if execute throws; any throwable here is logged and
     * swallowed.
     */
    public void doSubmit(Context context, Params params) {
        if (context == null || params == null) {
            return;
        }

        try {
            PushReporter.getInstance().reportEvent(HIIDO_REPORT_START, params.chnMask + "");

            PushThreadPool.getPool().execute(new ReportActiveTask(context, params));
        } catch (Throwable throwable) {
            Log.e(TAG, "doSubmit: ", throwable);
        }
    }

    /**
     * Runs once per doSubmit through the pool's execute, which accepts it as a Runnable; the
     * constructor reads package name, hdid and test flag on the caller's thread.
     */
    public class ReportActiveTask extends TimerTask {
        private String mPkgName;
        private String hdid;
        private boolean isTest;
        private Params mParams;
        private Context context;

        private boolean mUseCronet = true;


        public ReportActiveTask(Context context, Params params) {
            this.context = context;
            this.mParams = params;
            this.mPkgName = context.getPackageName();
            this.hdid = DeviceProxy.getHdid(this.context);
            this.isTest = CommonHelper.getTestFlag(this.context);
        }

        @Override
        public void run() {
            try {

                JSONObject body = new JSONObject();
                body.put("appID", AppPackageUtil.getAppKey(context));
                body.put("appVer", AppPackageUtil.getAppVersion(context));
                body.put("sdkVer", CommonHelper.getSdkVersion());
                body.put("sysVer", AppPackageUtil.getSDKVersion());
                body.put("brand", Build.BRAND);
                body.put("model", Build.MODEL);
                body.put("hdid", hdid);
                body.put("chnMask", mParams.chnMask);

                String host = PushHostCreator.getReportHost(mPkgName, isTest);
                PushHttpReq req = new PushHttpReq(PushHttpReq.HttpProtocol.HTTPS, host, urlPath, body.toString()).addParams("hdid", hdid);

                PushLog.log(TAG, "doSubmit >>>" + mUseCronet + ", " + req);
                PushHttpResp rsp;
                if (mUseCronet) {
                    rsp = PushHttpUtil.post(isTest, req);
                } else {
                    rsp = PushHttpUtil.postUseSystem(isTest, req);
                }

                PushLog.log(TAG, "doSubmit <<<" + rsp);
                // Success is judged by rsp.isSuccess rather than by checking the status code.
                if (rsp.isSuccess) {
                    PushReporter.getInstance().reportEvent(HIIDO_REPORT_SUCESS, mParams.chnMask + "");
                } else {
                    PushReporter.getInstance().reportEvent(HIIDO_REPORT_FAILED, mParams.chnMask + "", "" + rsp.result);
                }
            } catch (Throwable throwable) {
                String info = Log.getStackTraceString(throwable);
                PushLog.log(TAG, "- ReportActiveTask: failed: " + info);
                PushReporter.getInstance().reportEvent(HIIDO_REPORT_FAILED, mParams.chnMask + "", info);
            }
        }

    }

    /**
     * Immutable holder for the channel mask, sent both as the event detail and as "chnMask" in the
     * request body.
     */
    public static class Params {

        public final int chnMask;

        public Params(int chnMask) {
            this.chnMask = chnMask;
        }
    }
}

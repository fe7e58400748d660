/*
 * Registers with HeytapPushManager and turns its callbacks into token or failure records. register
 * stores the context, then registerOppoDirect initializes the SDK and registers with the app key
 * and secret from AppPackageUtil, passing mPushCallback. onRegister hands the response code and id
 * to dispatchToken: code 0 publishes the token on a pool thread, any other code goes to
 * uploadFailed. onError also goes to uploadFailed; every callback is logged through result.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

/**
 * oppo离线推送注册类
 */
class RegisterOppo {
    private static final String TAG = "RegisterOppo";

    /**
     * Set by register before the SDK is called, and read later on a pool thread by dispatchToken.
     */
    private Context mContext;

    public RegisterOppo() {
    }

    /**
     * Only response code 0 is treated as success. Example: code 0 with id "r1" records success
     * with "onRegId:r1" and code "800", dispatches "r1" under "OPPO" and hands "oppo:r1" to the
     * callback; without a callback a failure event is reported.
     */
    private void dispatchToken(final int responseCode, final String registerId) {
        if (0 == responseCode) {
            // The work moves to a pool thread so the SDK callback returns at once.
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String formatToken = "oppo:" + registerId;
                        PushLog.log(TAG, " dispatchToken oppo registerId:" + registerId);
                        PushTokenStateCheck.getInstance().addRegisterTokenState(
                                "OPPO",
                                true,
                                null,
                                "onRegId:" + registerId,
                                "800");
                        PushTokenDispatcher.getInstance().dispatcherToken(mContext, "OPPO", registerId);
                        if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                            YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(formatToken);
                            PushReporter.getInstance().newReportSucEvtToHiido(0, "OppoCallbackEvt", null);
                            PushLog.log(TAG, " dispatchToken IYYPushTokenCallback.onSuccess, token = " + formatToken);
                        } else {
                            PushReporter.getInstance().newReportFailEvtToHiido(0, "OppoCallbackEvt", "", "", "");
                            PushLog.log(TAG, " dispatchToken IYYPushTokenCallback is null");
                        }
                    } catch (Throwable e) {
                        PushLog.log(TAG, CommonUtils2.concatWithThrowable(" dispatchToken ,erro =", e));
                    }
                }
            });
        } else {
            // For a non-zero code the registration id itself is recorded as the failure message.
            uploadFailed(responseCode, registerId);
        }
    }

    public void register(Context context, boolean isMainProcess) {
        mContext = context;
        registerOppoDirect(context, isMainProcess);
    }

    private void registerOppoDirect(Context context, boolean isMainProcess) {
        try {
            String romVersion = AppPackageUtil.getSystemPropertyValue("ro.build.version.opporom");
            PushLog.log(TAG, "registerOppoDirect coloros:" + romVersion);
            // The SDK is initialized before register is called; any exception from either call is
            // logged and registration is not retried here.
            HeytapPushManager.init(context, true);
            HeytapPushManager.register(context,
                    AppPackageUtil.getOpushAppkey(context),
                    AppPackageUtil.getOpushAppSecret(context),
                    mPushCallback);
        } catch (Exception e) {
            PushLog.log(TAG, CommonUtils2.concatWithException(".onReceive, exception:", e));
        }
    }

    /**
     * A field initializer, so it is assigned before the constructor body runs and is non-null when
     * registerOppoDirect passes it. Only onRegister and onError feed the token state; the other
     * callbacks are only logged.
     */
    private ICallBackResultService mPushCallback = new ICallBackResultService() {
        @Override
        public void onRegister(int responseCode, String registerID, String packageName, String
                miniPackageName) {
            StringBuilder cb = new StringBuilder("onRegister() :responseCode:").append(responseCode).append(" registerID:").append(registerID).append(" packageName:");
            cb.append(packageName).append(" miniPackageName:").append(miniPackageName);

            result("onRegister", cb.toString());
            dispatchToken(responseCode, registerID);
        }

        @Override
        public void onUnRegister(int responseCode, String packageName, String miniPackageName) {
            StringBuilder cb = new StringBuilder("onRegister() :responseCode:").append(responseCode).append(" packageName:").append(packageName).append(" miniPackageName:");
            cb.append(miniPackageName);

            result("onUnRegister", cb.toString());
        }

        @Override
        public void onError(int errorCode, String message, String packageName, String miniPackageName) {
            StringBuilder cb = new StringBuilder("onRegister() :errorCode:").append(errorCode).append(" message:").append(message).append(" packageName:");
            cb.append(packageName).append(" miniPackageName:").append(miniPackageName);

            result("onError", cb.toString());
            // The whole composed description, including the message and package names, is recorded
            // as the failure message.
            uploadFailed(errorCode, cb.toString());
        }

        @Override
        public void onGetPushStatus(int code, int status) {
            result("onGetPushStatus", "code=" + code + ",status=" + status);
        }

        @Override
        public void onGetNotificationStatus(int code, int status) {
            result("onGetNotificationStatus", "code=" + code + ",status=" + status);
        }

        @Override
        public void onSetPushTime(int code, String pushTimeResult) {
            result("onSetPushTime", "code=" + code + ",result:" + pushTimeResult);
        }
    };

    private void result(String command, String msg) {
        PushLog.log(TAG, "- " + command + ":" + msg);
    }

    /**
     * Runs on a pool thread. Example: code -1 is stored as "-1" with the given message and "810"
     * as the last argument.
     */
    private void uploadFailed(final int code, final String msg) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushLog.log(TAG, " uploadFailed fail, code:" + code + ", msg = " + msg);
                PushTokenStateCheck.getInstance().addRegisterTokenState(
                        "OPPO",
                        false,
                        String.valueOf(code),
                        msg,
                        "810"
                );
            }
        });
    }
}

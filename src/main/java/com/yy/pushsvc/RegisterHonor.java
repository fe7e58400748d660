/*
 * Registers with the Honor push SDK and publishes the token it returns. register stores the
 * context, initializes HonorPushClient, requests that the notification center be turned on and
 * asks for a token; both requests answer through callbacks. On success dispatchToken records a
 * success state, passes the raw token to PushTokenDispatcher and a prefixed token to the
 * registered callback; on failure an event with the error code is reported.
 */
package com.yy.pushsvc;

import android.content.Context;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;

/**
 * honor荣耀注册类
 */
class RegisterHonor {
    private static final String TAG = "RegisterHonor";
    /**
     * Set by register before the token request, and read later by dispatchToken from the SDK
     * callback.
     */
    private Context mContext;

    public RegisterHonor() {
    }

    /**
     * Example: token "xyz" is recorded with code "100", dispatched as "xyz" under "HONOR", and
     * handed to the callback as "honor:xyz". Any throwable, including one from the callback, is
     * caught and only logged.
     */
    private void dispatchToken(String token) {
        try {
            String formatToken = "honor:" + token;
            PushLog.log(TAG, " dispatchToken honor token:" + token);
            PushTokenStateCheck.getInstance().addRegisterTokenState(
                    "HONOR",
                    true,
                    null,
                    null,
                    "100");
            PushTokenDispatcher.getInstance().dispatcherToken(mContext, "HONOR", token);
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(formatToken);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "OppoCallbackEvt", null);
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback.onSuccess, token = " + formatToken);
            } else {
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback is null");
            }
        } catch (Throwable e) {
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(" dispatchToken ,erro =", e));
        }
    }


    public void register(Context context) {
        mContext = context;
        // The notification-center and token requests are both asynchronous, so their callbacks can
        // arrive in either order.
        HonorPushClient.getInstance().init(context, true);
        HonorPushClient.getInstance().turnOnNotificationCenter(new HonorPushCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                PushLog.log(TAG, "turnOnNotificationCenter success");
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                PushLog.log(TAG, new StringBuilder().append("turnOnNotificationCenter failed,").append(errorCode).append(", ").append(errorString).toString());
            }
        });
        HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
            @Override
            public void onSuccess(String token) {
                dispatchToken(token);
            }

            @Override
            public void onFailure(int errorCode, String errorString) {
                PushLog.log(TAG, new StringBuilder().append(" dispatchToken ,erro =").append(errorCode).append(",").append(errorString).toString());
                // The error code becomes a string, e.g. 8 gives "8"; the error text is prefixed
                // with "" so a null prints as "null".
                PushReporter.getInstance().newReportFailEvtToHiido(0, "HonorCallbackEvt", errorCode + "", "" + errorString, "");
            }
        });
    }
}

/*
 * Gets an HMS push token synchronously and publishes it. register turns off the SDK's automatic
 * initialization; registerHmsDirect then reads the app id from the AGConnect config and calls
 * HmsInstanceId.getToken, which blocks until it returns. The result goes to dispatch, which
 * records the outcome in PushTokenStateCheck, passes the raw token to PushTokenDispatcher and a
 * prefixed token to the registered callback. A separate turnOnPush request follows, with its
 * result only logged.
 */
package com.yy.pushsvc;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessaging;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

/**
 * huawei离线推送注册
 */
class RegisterHms {

    private static final String TAG = "RegisterHms";

    public RegisterHms() {
    }

    /**
     * Example: token "abc" gives a success state with code "200", the dispatcher receives "abc"
     * under "HUAWEI" and the callback receives "huawei:abc". A null or empty token records a
     * failure with "401"; an exception records "402" with its message. Without a callback only a
     * failure event is reported.
     */
    private void dispatch(Context context, String token) {
        try {
            if (!TextUtils.isEmpty(token)) {
                PushTokenStateCheck.getInstance().addRegisterTokenState(
                        "HUAWEI",
                        true,
                        "200",
                        "getToken:" + token,
                        "400"
                );
                PushTokenDispatcher.getInstance().dispatcherToken(context, "HUAWEI", token);
                String formatToken = "huawei:" + token;
                if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                    YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(formatToken);
                    PushReporter.getInstance().newReportSucEvtToHiido(0, "HuaweiCallbackEvt", null);
                    PushLog.log(TAG, " dispatch newToken, " + formatToken);
                } else {
                    PushReporter.getInstance().newReportFailEvtToHiido(0, "HuaweiCallbackEvt", "", "", "");
                    PushLog.log(TAG, " dispatch callback is null");
                }
            } else {
                PushTokenStateCheck.getInstance().addRegisterTokenState(
                        "HUAWEI",
                        false,
                        "401",
                        "getToken is null",
                        "410"
                );
                PushLog.log(TAG, " dispatch huawei token is null");
            }
        } catch (Exception e) {
            PushTokenStateCheck.getInstance().addRegisterTokenState(
                    "HUAWEI",
                    false,
                    "402",
                    e.getMessage(),
                    "410"
            );
            PushLog.log(TAG, " dispatch error: " + StringUtil.exception2String(e));
        }
    }

    private void registerHmsDirect(Context context) {
        try {
            // The config value under "client/app_id" is passed as the app id, with "HCM" as the
            // scope.
            String appId = AGConnectServicesConfig.fromContext(context).getString("client/app_id");
            // In the flow shown, register is reached from ReInitTask, so this blocking call runs
            // on the timer thread.
            String token = HmsInstanceId.getInstance(context).getToken(appId, "HCM");
            PushLog.log(TAG, " registerThirdPartyPush huawei, appId=" + appId + ", token=" + token);
            dispatch(context, token);
        } catch (Throwable throwable) {
            PushLog.log(TAG, "registerThirdPartyPush huawei failed! ", throwable);
        }
        // A separate try, so turnOnPush is still requested when the token request threw.
        try {
            HmsMessaging.getInstance(context).turnOnPush().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    if (task.isSuccessful()) {
                        Log.i(TAG, "turnOnPush Complete");
                    } else {
                        Log.e(TAG, "turnOnPush failed: ret=" + task.getException()
                                .getMessage());
                    }
                }
            });
        } catch (Throwable throwable) {
            PushLog.log(TAG, "turnOnPush huawei failed! ", throwable);
        }
    }

    public void register(Context context) {
        // Automatic initialization is turned off before the explicit token request below.
        HmsMessaging.getInstance(context).setAutoInitEnabled(false);
        registerHmsDirect(context);
    }
}

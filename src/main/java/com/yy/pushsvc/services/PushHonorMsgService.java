/*
 * Receives callbacks from the Honor push SDK and hands them to the app's push dispatchers. A new
 * token is recorded with PushTokenStateCheck, passed raw to PushTokenDispatcher, and passed with a
 * "honor:" prefix to the registered token callback, if one exists. A data message is parsed as
 * JSON on the shared push thread pool, tagged with transType 2 and passed to PushMsgDispatcher
 * under the "HONOR" channel.
 */
package com.yy.pushsvc.services;

import android.text.TextUtils;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.hihonor.push.sdk.HonorMessageService;
import com.hihonor.push.sdk.HonorPushDataMsg;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class PushHonorMsgService extends HonorMessageService {

    private static final String TAG = "PushHonorMsgService";

    private void handleToken(final String token) {
        try {
            // A null or empty token is recorded as a failed registration with code "401", and the
            // method returns before any dispatch, so the app callback is not called.
            if (TextUtils.isEmpty(token)) {
                PushTokenStateCheck.getInstance().addRegisterTokenState("HONOR", false, "401", "onToken token is null", "110");
                PushLog.log(TAG, ".onToken token is null");
                return;
            }
            // Only the app callback gets the "honor:" prefix; PushTokenDispatcher receives the raw
            // token.
            String pushTokenStr = "honor:" + token;
            PushLog.log(TAG, " dispatchToken honor token:" + token);
            PushTokenStateCheck.getInstance().addRegisterTokenState("HONOR", true, "200", "onNewToken:" + token, "100");
            PushTokenDispatcher.getInstance().dispatcherToken(PushMgr.getInstace().mContext, "HONOR", token);
            // If no callback is registered, the token reaches the app only through
            // PushTokenDispatcher.
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(pushTokenStr);
                PushReporter.getInstance().newReportSucEvtToHiido(0L, "OppoCallbackEvt", null);
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback.onSuccess, token = " + pushTokenStr);
            } else {
                PushLog.log(TAG, " dispatchToken IYYPushTokenCallback is null");
            }
        } catch (Throwable e) {
            // Any exception from reporting, dispatch or the callback is logged here and goes no
            // further, so the SDK callback returns normally.
            PushLog.log(TAG, CommonUtils2.concatWithThrowable(" dispatchToken ,erro =", e));
        }
    }


    @Override
    public void onNewToken(String token) {
        handleToken(token);
    }

    @Override
    public void onMessageReceived(final HonorPushDataMsg msg) {
        PushLog.log(TAG, " onMessageReceived: " + msg.getMsgId());
        // Parsing and dispatch run on the pool, so the SDK callback thread returns at once.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // getData() must be a JSON object string; otherwise the exception is caught
                    // below, and the message is dropped with only a log line.
                    JSONObject jsonObject = new JSONObject(msg.getData());
                    // The same transType value 2 is set on broadcasts from PushDelayMsgWatcher.
                    jsonObject.put("transType", 2);
                    PushMsgDispatcher.getInstance().dispactherMsg(getApplicationContext(), "HONOR", jsonObject);
                } catch (Throwable e) {
                    PushLog.log(TAG, "onMessageReceived parse data failed!");
                }

            }
        });
    }


}

/*
 * Receives Huawei HMS push callbacks and forwards them to the shared push singletons. Pass-through
 * data is parsed as JSON on a PushThreadPool thread, given a transType of 2 and handed to
 * PushMsgDispatcher. A new token is recorded in PushTokenStateCheck and passed bare to
 * PushTokenDispatcher. It is then given to the registered token callback with a "huawei:" prefix,
 * and the outcome is reported through PushReporter. Token errors are only logged and reported as
 * failure events.
 */
package com.yy.pushsvc.thirdparty;

import android.text.TextUtils;
import android.util.Log;

import com.duowan.appupdatelib.utils.CommonUtils2;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.base.PushThreadPool;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import org.json.JSONObject;

public class PushHuaweiPushReceiver extends HmsMessageService {
    private static final String TAG = "PushHuaweiPushReceiver";

    @Override
    public void onMessageReceived(final RemoteMessage message) {
        super.onMessageReceived(message);
        Log.i(TAG, "onMessageReceived is called");

        // 判断消息是否为空
        if (message == null) {
            PushLog.log(TAG, " onMessageReceived message entity is null!");
            return;
        }

        // 获取消息内容
        PushLog.log(TAG, " onMessageReceived: "
            + message.getCollapseKey() + "\n"
            + " getData: " + message.getData()+ "\n"
            + " getFrom: " + message.getFrom() + "\n"
            + " getTo: " + message.getTo()+ "\n"
            + " getMessageId: " + message.getMessageId()+ "\n"
            + " getMessageType: " + message.getMessageType()+ "\n"
            + " getSendTime: " + message.getSentTime()+ "\n"
            + " getTtl: " + message.getTtl()+ "\n"
            + " getSendMode: " + message.getSendMode()+ "\n"
            + " getReceiptMode: " + message.getReceiptMode()+ "\n"
            + " getOriginalUrgency: " + message.getOriginalUrgency()+ "\n"
            + " getUrgency: " + message.getUrgency()+ "\n"
            + " getToken: " + message.getToken());

        // 判断消息是否为空
        String msg = message.getData();
        // A null payload ends the method after logging, so nothing is dispatched. An empty string
        // still goes to the pool and fails in JSONObject, which lands in the catch below.
        if (null != msg) {
            // 在线程池中解析并分发透传消息
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject object = new JSONObject(msg);
                        // The field is added to the parsed payload itself, so the dispatcher gets
                        // it together with the sender's keys; a sender key named transType is
                        // overwritten.
                        object.put("transType", 2);
                        PushMsgDispatcher pushMsgDispatcher = PushMsgDispatcher.getInstance();
                        pushMsgDispatcher.dispactherMsg(getApplicationContext(), ThirdPartyPushType.PUSH_TYPE_HUAWEI, object);
                    } catch (Throwable t) {
                        PushLog.log(TAG, "onMessageReceived parse data failed!");
                    }
                }
                    });
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        try {
            // TextUtils.isEmpty treats both null and "" as missing, so neither reaches the
            // dispatcher or the callback.
            if (TextUtils.isEmpty(token)) {
                PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_HUAWEI, Boolean.FALSE, "401", "onToken token is null", "410");
                PushLog.log("PushHuaweiPushReceiver.onToken token is null");
                return;
            }

            // The success state is recorded before dispatch. If a later step throws, the catch
            // records a failure state as well, so both entries can exist for one token.
            PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_HUAWEI, Boolean.TRUE, "200", "onNewToken:"+token, "400");


            PushTokenDispatcher.getInstance().dispatcherToken(getApplicationContext(), ThirdPartyPushType.PUSH_TYPE_HUAWEI, token);
            // The dispatcher above got the bare token; only the app callback sees the prefixed
            // form, e.g. "abc" becomes "huawei:abc".
            String temptoken = "huawei:" + token;
            if (YYPushCallBackManager.getInstance().getPushTokenCallBack() != null) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(temptoken);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "HuaweiCallbackEvt", null);
                PushLog.log("PushHuaweiPushReceiver.onToken, " + temptoken);
            } else {
                PushReporter.getInstance().newReportFailEvtToHiido(0, "HuaweiCallbackEvt", "", "", "");
                PushLog.log("PushHuaweiPushReceiver.onToken callback is null");
            }
        } catch (Exception e) {
            PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_HUAWEI, Boolean.FALSE, "402", e.getMessage(), "410");
            PushLog.log("PushHuaweiPushReceiver.onToken error: " + StringUtil.exception2String(e));
        }
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        // Unlike onNewToken, this path records nothing in PushTokenStateCheck; it only logs and
        // reports the exception text under "HuaweiTokenResEventId".
        PushLog.log(TAG,
                CommonUtils2.concatWithException(".onTokenError HuaweiApiClient连接失败，错误码：", e));
        PushReporter.getInstance().newReportFailEvtToHiido(0,
                "HuaweiTokenResEventId", "403",
                CommonUtils2.concatWithException("HuaweiApiClient连接失败，错误码:", e), "");
    }


}

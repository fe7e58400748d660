/*
 * Handles Xiaomi push callbacks. Clicked notifications are unwrapped when PushMsgCheckHelper
 * recognises them, then passed through handlePush to PushMsgDispatcher.dispatcherNotification.
 * Pass-through messages go to dispactherMsg as raw strings. Registration results record token
 * state and dispatch the token. The token also goes to the app callback as "xiaomi:"-prefixed.
 * Arrival notifications are left to the base class.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.List;

public class PushXiaomiPushReceiver extends PushMessageReceiver {
    private static final String TAG = "PushXiaomiPushReceiver";

    /**
     * Shared click path; logs the content and dispatches it as a string under the "Xiaomi"
     * channel, catching and logging any exception so the callback does not propagate it.
     */
    private void handlePush(Context context, String data) {
        try {
            PushLog.log(TAG + ".handlePush :" + data);
            PushMsgDispatcher pushMsgDispatcher = PushMsgDispatcher.getInstance();
            pushMsgDispatcher.dispatcherNotification(context, "ClickedNotificationMsgID", "Xiaomi", data);
        } catch (Exception e) {
            PushLog.log(TAG + ".handlePush unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    @Override
    public final void onNotificationMessageArrived(Context context, MiPushMessage msg) {
        // Only the base behaviour runs here; nothing is dispatched when a notification merely
        // arrives.
        super.onNotificationMessageArrived(context, msg);

    }

    @Override
    public final void onNotificationMessageClicked(Context context, MiPushMessage msg) {
        // 点击推送消息回调
        String data = msg.getContent();
        PushLog.log(TAG + ".onNotificationMessageClicked :" + data);
        // If the content is in the isBdPush form and parseBdPush returns a non-empty string, the
        // parsed text is dispatched instead. A null or empty parse result falls through to
        // dispatching the raw content.
        if (PushMsgCheckHelper.isBdPush(data)) {
            String parsed = PushMsgCheckHelper.parseBdPush(data);
            if (!StringUtil.isNullOrEmpty(parsed)) {
                handlePush(context, parsed);
                return;
            }
        }
        handlePush(context, data);
    }

    @Override
    public final void onReceivePassThroughMessage(Context context, MiPushMessage msg) {
        super.onReceivePassThroughMessage(context, msg);
        try {
            // 透传消息回调
            String data = msg.getContent();
            // Pass-through content that isBdPush recognises is silently dropped. Other content is
            // dispatched as a string, not as a JSON object with transType as in the Huawei
            // receiver.
            if (!PushMsgCheckHelper.isBdPush(data)) {
                PushMsgDispatcher pushMsgDispatcher = PushMsgDispatcher.getInstance();
                pushMsgDispatcher.dispactherMsg(context, ThirdPartyPushType.PUSH_TYPE_XIAOMI, data);
            }
        } catch (Exception e) {
            PushLog.log(TAG + ".onReceivePassThroughMessage unmarshall failed: " + StringUtil.exception2String(e));
        }
    }

    @Override
    // 注册回调
    public final void onReceiveRegisterResult(Context context, MiPushCommandMessage command) {
        String cmdName = command.getCommand();
        List<String> params = command.getCommandArguments();
        // The first command argument is taken as the registration id; an absent or empty argument
        // list gives null.
        String cmdValue = (params != null && params.size() > 0) ? params.get(0) : null;

        if ("register".equals(cmdName)) {
            // Only result code 0 counts as success. Any other code is recorded below as the
            // failure code, converted to a string together with the reason.
            if (command.getResultCode() == 0) {
                PushLog.log(TAG + ".onReceiveRegisterResult regid is " + cmdValue);
                if (cmdValue != null) {
                    PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, Boolean.TRUE, null, null, "300");
                }
                // When a null id comes with a successful result, a failure state is recorded and
                // nothing is dispatched or passed to the callback.
                if (cmdValue == null) {
                    PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, Boolean.FALSE, "401", "xiaomiToken is null", "310");
                } else {
                    PushTokenDispatcher.getInstance().dispatcherToken(context, ThirdPartyPushType.PUSH_TYPE_XIAOMI, cmdValue);
                    // For example, id "abc" becomes "xiaomi:abc" for the callback, while the
                    // dispatcher received "abc".
                    String token = "xiaomi:" + cmdValue;
                    if ( YYPushCallBackManager.getInstance().getPushTokenCallBack() != null ) {
                        YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(token);
                        PushReporter.getInstance().newReportSucEvtToHiido(0, "XiaomiCallbackEvt", null);
                        PushLog.log(TAG + ".onReceiveRegisterResult, call IYYPushTokenCallback.onSuccess, token = " + token);
                    } else {
                        PushReporter.getInstance().newReportFailEvtToHiido(0, "XiaomiCallbackEvt", "", "", "");
                        PushLog.log(TAG + ".onReceiveRegisterResult, call IYYPushTokenCallback.onSuccess, callback is null");
                    }
                }

            } else {
                PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, Boolean.FALSE, String.valueOf(command.getResultCode()), command.getReason(), "310");
                PushLog.log(TAG + ".onReceiveRegisterResult failed resultCode:" + command.getResultCode() + ", reason:" + command.getReason());
            }
        } else {
            // Any command other than "register" is recorded as a failed Xiaomi token state, with
            // the command name itself used as the code.
            PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_XIAOMI, Boolean.FALSE, cmdName, "register, reason:" + command.getReason(), "310");
            PushLog.log(TAG + ".onReceiveRegisterResult command failed, command:" + cmdName);
        }
    }
}

/*
 * Handles vivo push callbacks. A notification click passes the message's parameter map to
 * PushMsgDispatcher.dispatcherNotification. A new registration id follows the same sequence as the
 * other vendors: record state in PushTokenStateCheck, dispatch the bare token, hand a
 * "vivo:"-prefixed copy to the app's token callback, and report whether that callback existed.
 * Each handler catches its own exceptions and only logs them.
 */
package com.yy.pushsvc.thirdparty;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.yy.pushsvc.YYPushCallBackManager;
import com.yy.pushsvc.dispatch.PushMsgDispatcher;
import com.yy.pushsvc.dispatch.PushTokenDispatcher;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenStateCheck;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

import java.util.Map;

public class PushVivoPushReceiver extends OpenClientPushMessageReceiver {
    private static final String TAG = "PushVivoPushReceiver";


    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
        // A null message throws at getParams and is caught by the Exception handler, so no
        // notification is dispatched.
        try {
            PushLog.log("PushVivoPushReceiver.onNotificationMessageClicked message:" + msg.getParams());
            Map<String, String>params = msg.getParams();
            PushMsgDispatcher pushMsgDispatcher = PushMsgDispatcher.getInstance();
            // The channel string "vivo" matches ThirdPartyPushType.PUSH_TYPE_VIVO, while the click
            // event name is the same one the Xiaomi receiver uses.
            pushMsgDispatcher.dispatcherNotification(context, "ClickedNotificationMsgID", "vivo", params);
        } catch (Exception e) {
            PushLog.log("PushVivoPushReceiver.onNotificationMessageClicked unmarshall failed: " + StringUtil.exception2String(e));
        }
    }
    
    @Override
    public void onReceiveRegId(Context mContext, String token) {
        try{
            if (TextUtils.isEmpty(token)) {
                PushLog.log("PushVivoPushReceiver.onReceiveRegId vivo token is null");
                // The failure state is recorded with a null code, unlike the Huawei receiver,
                // which passes a code for the same case.
                PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_VIVO, Boolean.FALSE, null, "vivo token is empty", "710");
                return;
            }

            PushLog.log("PushVivoPushReceiver.onReceiveRegId vivo token:" + token);
            // Success is recorded before dispatch, and the Throwable handler below does not record
            // a failure, so a later exception leaves only this success entry.
            PushTokenStateCheck.getInstance().addRegisterTokenState(ThirdPartyPushType.PUSH_TYPE_VIVO, Boolean.TRUE, null, null, "700");
            PushTokenDispatcher.getInstance().dispatcherToken(mContext, ThirdPartyPushType.PUSH_TYPE_VIVO, token);
            // For example, token "abc" becomes "vivo:abc" for the callback, while the dispatcher
            // received "abc".
            String temptoken = "vivo:" + token;
            if ( YYPushCallBackManager.getInstance().getPushTokenCallBack() != null ) {
                YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(temptoken);
                PushReporter.getInstance().newReportSucEvtToHiido(0, "VivoCallbackEvt", null);
                PushLog.log("PushVivoPushReceiver.onReceiveRegId, all IYYPushTokenCallback.onSuccess, token = " + temptoken);
            } else {
                PushReporter.getInstance().newReportFailEvtToHiido(0, "VivoCallbackEvt", "", "", "");
                PushLog.log("PushVivoPushReceiver.onReceiveRegId, call IYYPushTokenCallback.onSuccess, callback is null");
            }
        }catch(Throwable ex){
            PushLog.log("PushVivoPushReceiver,onReceiveRegId ,erro ="+ex);
        }
    }
}

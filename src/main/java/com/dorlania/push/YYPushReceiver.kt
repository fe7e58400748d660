/*
 * Receives push SDK broadcasts. Raw messages are only logged. Arrived and intercepted
 * notifications refresh the app badge count. Clicks follow the same path as the activity receiver:
 * decode, normalise through JSONObject, open SchemeLaunchActivity, store the message and pass it
 * to PushMsg.notifyPushMsg, but with no analytics report.
 */
package com.dorlania.push

import android.content.Context
import android.content.Intent
import com.duowan.companion.webview.method.data.PushMsg
import com.yy.dorlania.scheme.SchemeLaunchActivity
import com.yy.mobile.badge.BadgeNumberManager
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog
import com.yy.pushsvc.YYPushMsgBroadcastReceiver
import org.json.JSONObject

class YYPushReceiver : YYPushMsgBroadcastReceiver() {

    companion object {
        private const val TAG = "YYPushReceiver"
    }

    override fun onPushMessageReceived(msgId: Long, msgBody: ByteArray?, ctx: Context?, channelType: Int) {
        super.onPushMessageReceived(msgId, msgBody, ctx, channelType)
        MLog.logPrintFormat(
            TAG,
            "onPushMessageReceived msgId:%s, msgBody:%s, channelType:%s",
            msgId,
            msgBody?.toString(),
            channelType
        )
    }

    override fun onNotificationArrived(msgID: Long, payload: ByteArray?, ctx: Context?, channelType: Int) {
        super.onNotificationArrived(msgID, payload, ctx, channelType)
        MLog.logPrintFormat(
            TAG,
            "onNotificationArrived msgId:%s, channelType:%s",
            msgID,
            channelType
        )
        // The badge refresh uses the app context from BasicConfig rather than ctx, so it runs even
        // when ctx is null.
        BadgeNumberManager.getInstance().updateBadgeNumber(BasicConfig.getInstance().getAppContext())
    }

    override fun onNotificationClicked(msgID: Long, payload: ByteArray?, ctx: Context?, channelType: Int) {
        super.onNotificationClicked(msgID, payload, ctx, channelType)

        val payloadString = if (payload == null || payload.isEmpty()) "" else String(payload)
        // The raw string is logged before parsing, so it still appears in the log when a malformed
        // payload makes JSONObject throw on the next line.
        MLog.logInfo(TAG, "onNotificationClicked msgTemp: $payloadString")
        val pushMsg = if (payloadString.isEmpty()) "" else JSONObject(payloadString).toString()
        MLog.logPrintFormat(
            TAG,
            "onNotificationClicked msgId:%s, msgBody:%s, channelType:%s",
            msgID,
            pushMsg,
            channelType
        )
        if (ctx != null) {
            val intent = Intent(ctx, SchemeLaunchActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
        // An empty payload is not stored, but the line below still passes it to notifyPushMsg.
        if (pushMsg.isNotEmpty()) {
            PushMsg.getStoredPushList().add(pushMsg)
        }
        PushMsg.notifyPushMsg(pushMsg)
    }

    override fun onPushMsgIntercept(msgId: Long, msgBody: ByteArray?, channelType: Int, pushType: Int, ctx: Context?) {
        super.onPushMsgIntercept(msgId, msgBody, channelType, pushType, ctx)
        MLog.logPrintFormat(
            TAG,
            "onPushMsgIntercept msgId:%s, channelType:%s, pushType:%s",
            msgId,
            channelType,
            pushType
        )
        // Intercepted messages refresh the badge the same way as arrived notifications.
        BadgeNumberManager.getInstance().updateBadgeNumber(BasicConfig.getInstance().getAppContext())
    }

}

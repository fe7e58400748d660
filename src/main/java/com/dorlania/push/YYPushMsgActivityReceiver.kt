/*
 * Handles taps on push notifications in an activity subclass of the SDK's message service, which
 * shows a fixed layout. On a tap it decodes the payload bytes to a string and normalises it
 * through JSONObject. It logs the message and opens SchemeLaunchActivity when a context is given.
 * It then stores a non-empty message in PushMsg's list, passes it to PushMsg.notifyPushMsg, and
 * reports the click to HiidoSDK.
 */
package com.dorlania.push

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.duowan.companion.webview.method.data.PushMsg
import com.yy.dorlania.R
import com.yy.dorlania.scheme.SchemeLaunchActivity
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.util.log.MLog
import com.yy.pushsvc.YYPushMsgService
import org.json.JSONObject

class YYPushMsgActivityReceiver : YYPushMsgService(){

    companion object {
        const val TAG = "YYPushMsgActivityReceiver"
    }

    /**
     * 上报push点击日志
     */
    private fun reportPushClick(payLoadJson: JSONObject) {
        val info = Property()
        info.putString(
            "push_id",
            payLoadJson.optString("pushId", "")
        )
        info.putString(
            "push_cntn",
            payLoadJson.optString("title", "")
        )
        info.putString(
            "cntn_type",
            payLoadJson.optString("desc", "")
        )
        info.putString(
            "swth_url",
            payLoadJson.optString("bizType", "")
        )
        info.putString(
            "click_type",
            payLoadJson.optString("sceneType", "")
        )
        info.getConnectedPropertys()
        HiidoSDK.instance().reportEvent(
            LoginUtil.getLoggedUid(),
            "60141681",
            "n2212",
            info
        )
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_push_msg)
    }

    override fun onNotificationClicked(msgID: Long, payload: ByteArray?, ctx: Context?, channelType: Int) {
        super.onNotificationClicked(msgID, payload, ctx, channelType)

        // A null or empty payload gives an empty string, which skips JSON parsing. A non-empty
        // payload that is not a JSON object makes JSONObject throw, which ends the method before
        // the activity starts.
        val payloadString = if (payload == null || payload.isEmpty()) "" else String(payload)
        val pushMsg = if (payloadString.isEmpty()) "" else JSONObject(payloadString).toString()
        MLog.logInfo(TAG, "onNotificationClicked msgTemp: $payloadString")
        MLog.logPrintFormat(
            TAG,
            "onNotificationClicked msgId:%s, msgBody:%s, channelType:%s",
            msgID,
            pushMsg,
            channelType
        )
        if (ctx != null) {
            val intent = Intent(ctx, SchemeLaunchActivity::class.java)
            // The flag is needed because ctx may not be an activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
        if (pushMsg.isNotEmpty()) {
            PushMsg.getStoredPushList().add(pushMsg)
        }
        // This runs even when pushMsg is empty, though the store above is skipped in that case.
        PushMsg.notifyPushMsg(pushMsg)
        // The payload is parsed again here; an empty payload reports an empty object, so every
        // field is reported as an empty string.
        reportPushClick(if (payloadString.isEmpty()) JSONObject() else JSONObject(payloadString))
    }
}

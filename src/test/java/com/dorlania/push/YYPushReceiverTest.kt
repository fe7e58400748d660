package com.dorlania.push

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import com.duowan.companion.webview.method.data.PushMsg
import com.yy.dorlania.appid.BeautyAppId
import com.yy.dorlania.scheme.SchemeLaunchActivity
import com.yy.mobile.baseapi.AppId
import com.yy.pushsvc.CommonHelper
import com.yy.pushsvc.PushMgr
import com.yy.pushsvc.base.OptionConfig
import com.yy.pushsvc.dispatch.PushMsgDispatcher
import com.yy.pushsvc.template.NotificationClickApi32
import com.yy.pushsvc.util.AppPackageUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A push that the push service broadcasts to the app reaches the app's receiver (declared in the
 * manifest for the push app key), is shown, and a tap on it comes back to the receiver, which opens
 * the app and keeps the message for the web page.
 */
@RunWith(RobolectricTestRunner::class)
class YYPushReceiverTest {

    @Test
    fun pushIsShownAndItsTapOpensTheAppWithTheMessage() {
        val app = RuntimeEnvironment.getApplication()
        AppId.setAppId(BeautyAppId())
        PushInit.initPush(app)
        // Robolectric registers a manifest receiver for its actions only; the manifest's second
        // filter (the same action with scheme ypush, which the click broadcast carries) is added here
        val action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(app))
        app.registerReceiver(YYPushReceiver(), android.content.IntentFilter(action).apply { addDataScheme("ypush") },
            android.content.Context.RECEIVER_NOT_EXPORTED)
        PushMgr.getInstace().setOptionConfig(OptionConfig.Builder().setOptInnerOnShow(true).build())

        // what RemoteService broadcasts for a message from the push server (its payload carries the
        // pushId that the notification's click link takes)
        val payload = """{"pushId":8,"title":"Hello","desc":"A new message","skiplink":"dorlania://home"}"""
        app.sendBroadcast(Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(app)))
            .setPackage(app.packageName).putExtra("payload", payload.toByteArray()).putExtra("MsgID", 43L)
            .putExtra("PushID", 8L).putExtra("ChannelType", 0).putExtra("transType", 1))
        shadowOf(Looper.getMainLooper()).idle()
        val nm = app.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(nm).allNotifications.single()
        assertEquals("Hello", shadowOf(shown).contentTitle.toString())

        // the user taps it: the click activity hands the tap to the dispatcher (on the push pool;
        // here on the test thread, with the same fields it reads from the notification's link)
        val link = JSONObject(shadowOf(shown.contentIntent).savedIntent.getStringExtra("skiplink")!!)
        assertEquals(NotificationClickApi32::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)
        PushMsgDispatcher.getInstance().dispatcherNotification(app, "PushMsgClick", link.optString("channelType", "yypush"),
            mapOf("msgid" to link.optLong("msgId").toString(), "pushid" to link.optString("pushId"), "payload" to link.optString("payload")))
        var opened: Intent? = null
        val end = System.currentTimeMillis() + 15_000
        while (opened == null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
            opened = shadowOf(app).nextStartedActivity
        }
        assertNotNull(opened)
        assertEquals(SchemeLaunchActivity::class.java.name, opened!!.component!!.className)
        assertEquals("dorlania://home", JSONObject(PushMsg.getStoredPushList().last()).getString("skiplink"))
    }
}

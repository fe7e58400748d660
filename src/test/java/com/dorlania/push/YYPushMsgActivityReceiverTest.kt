package com.dorlania.push

import android.content.Intent
import android.os.Looper
import com.duowan.companion.webview.method.data.PushMsg
import com.yy.dorlania.appid.BeautyAppId
import com.yy.dorlania.scheme.SchemeLaunchActivity
import com.yy.mobile.baseapi.AppId
import com.yy.pushsvc.CommonHelper
import com.yy.pushsvc.template.NotificationClickApi32
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The value once get() gives one, idling the main looper meanwhile; null after 15 s. Shared by the push tests. */
internal fun <T> await(get: () -> T?): T? {
    val end = System.currentTimeMillis() + 15_000
    var value = get()
    while (value == null && System.currentTimeMillis() < end) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idle()
        value = get()
    }
    return value
}

/**
 * PushInit sets the push SDK to hand notification clicks to an activity: the tap on an outside channel's
 * notification (Umeng's, through the SDK's click screen) starts the app's click activity declared for the
 * push app key, which opens the app and keeps the message for the web page.
 */
@RunWith(RobolectricTestRunner::class)
class YYPushMsgActivityReceiverTest {

    @Test
    fun clickHandedToTheActivityOpensTheAppWithTheMessage() {
        val app = RuntimeEnvironment.getApplication()
        AppId.setAppId(BeautyAppId())
        PushInit.initPush(app)
        // the SDK's start stores the click option on its pool
        assertTrue(await { CommonHelper.getOptClickFromSvc(app).takeIf { it } } == true)

        val payload = """{"pushId":9,"title":"Hi","skiplink":"dorlania://home"}"""
        val umeng = JSONObject().put("body", JSONObject().put("custom",
            JSONObject().put("msgid", 51).put("pushid", 9).put("payload", payload)))
        Robolectric.buildActivity(NotificationClickApi32::class.java, Intent().putExtra("umengMsg", umeng.toString())).create()
        val click = await { shadowOf(app).nextStartedActivity }
        assertNotNull(click)
        assertEquals(YYPushMsgActivityReceiver::class.java.name, app.packageManager.resolveActivity(click!!, 0)!!.activityInfo.name)

        Robolectric.buildActivity(YYPushMsgActivityReceiver::class.java, click).create()
        val opened = await { shadowOf(app).nextStartedActivity }
        assertEquals(SchemeLaunchActivity::class.java.name, opened!!.component!!.className)
        assertEquals("dorlania://home", JSONObject(PushMsg.getStoredPushList().last()).getString("skiplink"))
    }

    @Test
    fun clickWithoutPayloadStillOpensTheApp() {
        val app = RuntimeEnvironment.getApplication()
        val click = Intent(app, YYPushMsgActivityReceiver::class.java).putExtra("PushBroadcastType", "PushMsgClick")
        Robolectric.buildActivity(YYPushMsgActivityReceiver::class.java, click).create()
        assertEquals(SchemeLaunchActivity::class.java.name, await { shadowOf(app).nextStartedActivity }?.component?.className)
    }
}

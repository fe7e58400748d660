package com.dorlania.push

import android.app.NotificationManager
import android.content.Context
import android.content.IntentFilter
import android.os.Looper
import com.duowan.companion.webview.method.data.PushMsg
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.scheme.SchemeLaunchActivity
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.pushsvc.CommonHelper
import com.yy.pushsvc.template.NotificationClickApi32
import com.yy.pushsvc.util.AppPackageUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.push.PushServer

/**
 * From the app's start: the push SDK that the user's consent starts registers this device with the push server through
 * the Umeng channel; a push the server sends is shown by the app's receiver (declared in the manifest for the push app
 * key), and a tap on it opens the app with the message and its link kept for the web page.
 */
@RunWith(RobolectricTestRunner::class)
class YYPushReceiverTest {

    @Test
    fun pushSentByTheServerIsShownAndItsTapOpensTheAppWithItsLink() {
        val server = PushServer()
        System.setProperty("stubs.umeng.server", server.start())
        val app = RuntimeEnvironment.getApplication()
        awaitAppStart()
        AllowPrivacyUtil.allowPrivacy() // runs InitPushSdkOnCreateTask: PushInit starts the push SDK
        val token = server.awaitDevice(15_000)
        assertNotNull(token)
        // Robolectric registers a manifest receiver for its actions only; the manifest's second
        // filter (the same action with scheme ypush, which the click broadcast carries) is added here
        app.registerReceiver(YYPushReceiver(), IntentFilter(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(app)))
            .apply { addDataScheme("ypush") }, Context.RECEIVER_NOT_EXPORTED)

        server.send(token, """{"title":"Hello","desc":"A new message","skiplink":"dorlania://home"}""")
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        val shown = await { nm.allNotifications.firstOrNull { shadowOf(it).contentTitle?.toString() == "Hello" } }
        assertNotNull(shown)

        // the user taps it
        Robolectric.buildActivity(NotificationClickApi32::class.java, shadowOf(shown!!.contentIntent).savedIntent).create()
        val opened = await { generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == SchemeLaunchActivity::class.java.name } }
        assertNotNull(opened)
        assertEquals("dorlania://home", JSONObject(PushMsg.getStoredPushList().last()).getString("skiplink"))
    }
}

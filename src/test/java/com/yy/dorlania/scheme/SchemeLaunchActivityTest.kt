package com.yy.dorlania.scheme

import android.content.Intent
import android.net.Uri
import com.duowan.companion.webview.event.NativeToH5orRNJsEvent
import com.yy.dorlania.MainActivity
import com.yy.dorlania.awaitAppStart
import com.yy.dorlania.splash.SplashActivity
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.util.AllowPrivacyUtil
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A dorlania:// link, as a tap on it reaches the app (the manifest's filter picks SchemeLaunchActivity): on a cold
 * start it opens the splash with the link, whose preload hands its pasteboard code to the main page; while the main
 * page lives, the code goes straight to it as the page's pasteboard event.
 */
@RunWith(RobolectricTestRunner::class)
class SchemeLaunchActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val link = Uri.parse("dorlania://home?pasteboardPwd=abc%20123")

    private fun tap(): SchemeLaunchActivity {
        val intent = Intent(Intent.ACTION_VIEW, link).setPackage(app.packageName)
        assertEquals(SchemeLaunchActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        return Robolectric.buildActivity(SchemeLaunchActivity::class.java, intent).setup().get()
    }

    @Test
    fun aLinkOnAColdStartOpensTheSplashWithIt() {
        awaitAppStart()
        val scheme = tap()
        val next = shadowOf(scheme).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, next.component!!.className)
        assertEquals(link, next.data)
        assertTrue(scheme.isFinishing)
    }

    @Test
    fun aLinkWhileTheMainPageLivesIsHandedToIt() {
        awaitAppStart()
        AllowPrivacyUtil.allowPrivacy()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val events = mutableListOf<NativeToH5orRNJsEvent>()
        val sub = RxBus.getDefault().toObservable(NativeToH5orRNJsEvent::class.java).subscribe { events += it }
        val scheme = tap()
        sub.dispose()
        main.pause().stop().destroy()
        assertNull(shadowOf(scheme).nextStartedActivity)
        assertTrue(scheme.isFinishing)
        assertEquals("abc 123", JSONObject(events.single { it.extra == "detectPasteboardEvent" }.payload).getString("data"))
    }
}

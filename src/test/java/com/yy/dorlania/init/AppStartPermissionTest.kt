/*
 * Tests the start's permission step. The first test agrees on the splash, follows it to
 * MainActivity and finds no prompt or tip on this SDK, while the after-permission event is posted
 * and the start is reported to a local collector. The second test drives NormalHandler directly:
 * the first call opens the bridge for READ_PHONE_STATE with a tip and runs both callbacks once
 * access is granted, and a second call soon after runs only the after callback.
 */
package com.yy.dorlania.init

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.dorlania.MainActivity
import com.yy.dorlania.R
import com.yy.dorlania.awaitStartedActivity
import com.yy.dorlania.init.handler.NormalHandler
import com.yy.dorlania.splash.SplashActivity
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.luoxi.privacy.AfterPrivacyAndPermissionEvent
import com.yy.mobile.rxbus.RxBus
import com.yy.mobile.ui.permission.PermissionTipsView
import com.yy.mobile.util.AllowPrivacyUtil
import com.yy.mobile.util.perf.CommonPref
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.stats.StatsCollector

/**
 * The start's permission step: the main page, reached through the splash's consent, runs AppStartPermission; the
 * phone-state prompt (NormalHandler, end of the chain) shows through the permission bridge with its tip and not again
 * within 48 hours.
 */
@RunWith(RobolectricTestRunner::class)
class AppStartPermissionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The collector gathers what the statistics SDK sends once its testServer is set to url(), and
     * it is stopped after each test.
     */
    private val collector = StatsCollector()

    @After
    fun stop() = collector.stop()

    @Test
    fun theMainPageAfterConsentReachesTheAfterPermissionStep() {
        // Revoking consent first makes the splash show its privacy dialog, whose agree button
        // starts the flow.
        AllowPrivacyUtil.revokePrivacy()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAgree).performClick()
        val next = awaitStartedActivity(splash)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)

        val events = mutableListOf<AfterPrivacyAndPermissionEvent>()
        // The subscription is made before MainActivity is built, because the event arrives during
        // its setup, and it is disposed right after.
        val sub = RxBus.getDefault().toObservable(AfterPrivacyAndPermissionEvent::class.java).subscribe { events += it }
        HiidoSDK.instance().config().apply { serverMode = 0; testServer = collector.url() }
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        sub.dispose()

        // Android 10 and later (this SDK): the chain's Q step passes the request on with no phone-state prompt
        assertNull(shadowOf(app).nextStartedActivity)
        assertTrue(tips(main).isEmpty())
        // the after-permission step: the event, and the start reported to the statistics collector
        assertTrue(events.any { it.mAfterPrivacyAndPermission })
        // The test passes if any report returned by collector.await(1, 15_000) has act equal to
        // mbsdkrun.
        assertTrue(collector.await(1, 15_000).any { it["act"] == "mbsdkrun" })
    }

    @Test
    fun thePhoneStatePromptShowsOnceIn48Hours() {
        // Removing sp_key_last_forbid_time lets this call show the prompt.
        CommonPref.getInstance().remove("sp_key_last_forbid_time")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val steps = mutableListOf<String>()

        NormalHandler().requestPermission(activity, { steps += "before" }, { steps += "after" })
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BridgeExecDirectActivity::class.java.name, intent.component!!.className)
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE), intent.getStringArrayExtra("KEY_PERMISSIONS")!!.toList())
        assertEquals(1, tips(activity).count { it.visibility == View.VISIBLE })
        val bridge = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, intent).create().get()
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        // Granting on the shadow app first makes READ_PHONE_STATE read as held when the bridge
        // delivers its result with request code 2.
        bridge.onRequestPermissionsResult(2, arrayOf(Manifest.permission.READ_PHONE_STATE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("before", "after"), steps)
        assertTrue(tips(activity).none { it.visibility == View.VISIBLE })
        // The bridge's own system request is still in the started-activity queue, so it is dropped
        // before the next call.
        shadowOf(app).clearNextStartedActivities() // the bridge's own system request

        // the next start within 48 hours goes on without asking
        NormalHandler().requestPermission(activity, { steps += "before" }, { steps += "after" })
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("before", "after", "after"), steps)
    }

    /**
     * Only PermissionTipsView children placed directly under android.R.id.content are counted.
     */
    private fun tips(activity: Activity): List<View> {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        return (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<PermissionTipsView>()
    }
}

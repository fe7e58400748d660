package com.yy.dorlania.splash

import android.widget.TextView
import com.yy.dorlania.MainActivity
import com.yy.dorlania.R
import com.yy.dorlania.awaitStartedActivity
import com.yy.mobile.util.AllowPrivacyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The launcher on a first run: Splash asks for privacy consent; agreeing records it and goes on
 * to the main page, declining closes the splash. The app is the manifest's DorlaNiaApp, started
 * behind its install check.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun setUp() {
        // a first run: the consent store is process-wide, so another test's consent is taken back
        AllowPrivacyUtil.revokePrivacy()
    }

    private fun clickInPrivacyDialog(id: Int): SplashActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertFalse(AllowPrivacyUtil.isPrivacyAllowed())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tvContent).text.isNotEmpty())
        dialog.findViewById<TextView>(id).performClick()
        return splash
    }

    @Test
    fun agreeRecordsConsentAndOpensTheMainPage() {
        val splash = clickInPrivacyDialog(R.id.btnAgree)
        assertTrue(AllowPrivacyUtil.isPrivacyAllowed())
        // the preload gives up after 3 s and the splash goes on to the main page
        val next = awaitStartedActivity(splash)
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        // the preload's timeout thread finishes the splash just after it starts the main page
        val end = System.currentTimeMillis() + 10_000
        while (!splash.isFinishing && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(splash.isFinishing)
    }

    @Test
    fun declineClosesTheSplashOnly() {
        val splash = clickInPrivacyDialog(R.id.btnDisagree)
        assertFalse(AllowPrivacyUtil.isPrivacyAllowed())
        assertTrue(splash.isFinishing)
        assertNull(shadowOf(splash).nextStartedActivity)
    }
}

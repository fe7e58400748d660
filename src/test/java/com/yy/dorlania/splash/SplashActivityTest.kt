package com.yy.dorlania.splash

import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.webkit.WebView
import android.widget.TextView
import com.yy.dorlania.MainActivity
import com.yy.dorlania.R
import com.yy.dorlania.awaitStartedActivity
import com.yy.dorlania.privacy.WebViewActivity
import com.yy.mobile.framework.ui.widget.SimpleTitleBar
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The launcher on a first run: Splash asks for privacy consent; agreeing records it and goes on
 * to the main page, declining closes the splash; a policy named in its text opens (offline: the
 * bundled copy), its title bar taking a drawable background. The app is the manifest's
 * DorlaNiaApp, started behind its install check.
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

    @Test
    fun aPolicyTitleOfflineOpensItsBundledPage() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val content = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tvContent)
        val text = content.text as Spanned
        val at = text.indexOf("《隐私权保护政策》")
        text.getSpans(at, at + 1, ClickableSpan::class.java).single().onClick(content)
        val page = shadowOf(splash).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        val web = Robolectric.buildActivity(WebViewActivity::class.java, page).setup().get()
        assertEquals("file:///android_asset/web/docPrivacy.html", shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertTrue(web.assets.open("web/docPrivacy.html").use { it.readBytes() }.isNotEmpty())
    }

    @Test
    fun thePolicyPageTitleBarTakesADrawableBackground() {
        val web = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        val bar = web.findViewById<SimpleTitleBar>(R.id.title_bar)
        bar.setBg(R.drawable.bubble_background)
        assertTrue(bar.background is GradientDrawable)
    }
}

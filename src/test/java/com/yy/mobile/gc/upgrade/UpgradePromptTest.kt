/*
 * Runs the upgrade flow as a page would. The test waits for the app start, gives privacy consent,
 * opens a web page through a deep link and calls the page's JS bridge directly. Every step that
 * posts work to the main thread is followed by idling the main looper, so the next check sees its
 * effects. The prompt is then looked up as the single UpgradeApkPopupComponent fragment in the
 * page's fragment manager, and its text views are read back against the offer.
 */
package com.yy.mobile.gc.upgrade

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.dorlania.R
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.util.AllowPrivacyUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app-upgrade prompt as the app shows it: after consent the start sets up the upgrade SDK (AppUpgradeMgr), and a
 * web page's ui.showUpgradeDialog hands the offered package to it; the prompt opens on the page with the version and
 * the release notes, and "later" closes it.
 */
@RunWith(RobolectricTestRunner::class)
class UpgradePromptTest {

    @Test
    fun pageOffersAnUpgradeAndThePromptShowsIt() {
        awaitAppStart()
        // Consent is given only when it isn't already stored, so this step works whether or not
        // consent exists at this point.
        if (!AllowPrivacyUtil.isPrivacyAllowed()) AllowPrivacyUtil.allowPrivacy()
        shadowOf(Looper.getMainLooper()).idle()

        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        val offer = """{"version":"9.9.0","url":"https://cdn.example/app-9.9.0.apk","md5":"00ff","remark":"faster filters"}"""
        // The offer goes in as a string value under "data", not as a nested object. "onUpgrade"
        // names the page callback.
        bridge.invoke("ui", "showUpgradeDialog", org.json.JSONObject().put("data", offer).toString(), "onUpgrade")
        shadowOf(Looper.getMainLooper()).idle()

        // single() fails the test if the bridge added no prompt or added more than one.
        val prompt = page.supportFragmentManager.fragments.filterIsInstance<UpgradeApkPopupComponent>().single()
        val view = prompt.requireView()
        assertEquals("9.9.0", view.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("faster filters", view.findViewById<TextView>(R.id.tv_content).text.toString())

        view.findViewById<View>(R.id.tv_later).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The prompt counts as closed only when no UpgradeApkPopupComponent is left in the
        // fragment manager, not just when it is hidden.
        assertTrue(page.supportFragmentManager.fragments.none { it is UpgradeApkPopupComponent })
    }
}

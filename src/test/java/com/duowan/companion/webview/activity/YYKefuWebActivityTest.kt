package com.duowan.companion.webview.activity

import android.os.Looper
import android.widget.TextView
import com.duowan.companion.webview.R
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A link to the customer-support page (route /Web/KefuWeb) opens YYKefuWebActivity: its web page is the support
 * chat for the signed-in user (the link can't name another page), and its title bar adds the feedback entry,
 * which opens the app's feedback page.
 */
@RunWith(RobolectricTestRunner::class)
class YYKefuWebActivityTest {

    @Test
    fun linkOpensTheSupportChatWithItsFeedbackEntry() {
        LoginUtil.getLoginUidFlow().value = 42L
        val home = followLink("dorlania://Web/KefuWeb?web_url=https%3A%2F%2Fother.example%2F")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(YYKefuWebActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(YYKefuWebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment
        val url = shadowOf(fragment.webview).lastLoadedUrl
        assertTrue(url, url.startsWith("https://support.example/") && url.contains("uid=42&"))

        val entry = fragment.titleView!!.getRightView()!!
        assertEquals("意见反馈", entry.findViewById<TextView>(R.id.right_text).text.toString())
        entry.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val feedback = YYReactNativeLauncher.YYReactNativeLoadInfo.fromIntent(shadowOf(page).nextStartedActivity)!!
        assertEquals(3333 to "FeedbackPage", feedback.bundleId to feedback.moduleName)
    }
}

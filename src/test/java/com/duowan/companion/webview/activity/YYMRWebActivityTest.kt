package com.duowan.companion.webview.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebChromeClient
import android.widget.TextView
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.plugin.main.events.IAuthClient_onLogout_EventArgs
import com.yy.mobile.rxbus.RxBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * A link to the web page screen (route /Web/View) opens YYMRWebActivity with its WebViewFragment: the page is
 * loaded with the JS bridge attached, a JS call of the page gets its answer, the page's text zoom reaches its web view,
 * a native event reaches the page as JS, and a photo chooser closed without a pick answers the page.
 */
@RunWith(RobolectricTestRunner::class)
class YYMRWebActivityTest {

    @Test
    fun linkOpensThePageAndNativeEventsReachIt() {
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html&webtitle=Help&webshowtitle=true")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(YYMRWebActivity::class.java.name, intent.component?.className)

        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val fragment = page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment
        val webView = shadowOf(fragment.webview)
        assertEquals("https://page.example/h5.html", webView.lastLoadedUrl)
        // the page calls the JS bridge: AndroidJSInterfaceV2.invoke(module, name, params, callback)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface
        assertEquals("Android", bridge.invoke("device", "systemName", "{}", "onSystemName"))
        assertEquals("Help", fragment.titleView?.getTitleView()?.text.toString())
        bridge.invoke("ui", "setWebViewSettings", """{"setTextZoom":150}""", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(150, fragment.webview?.settings?.textZoom)

        RxBus.getDefault().post(IAuthClient_onLogout_EventArgs())
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(webView.lastEvaluatedJavascript, webView.lastEvaluatedJavascript.contains("LogoutEvent"))
    }

    /** A page's image input opens the photo chooser; cancelled, it answers the input with no file, so the input can open it again. */
    @Test
    fun cancelledImageChooserAnswersThePage() {
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = (page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview!!
        val imageInput = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
        }
        var answers = 0
        var files: Array<Uri>? = emptyArray()

        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { answers++; files = it }, imageInput))
        shadowOf(Looper.getMainLooper()).idle()
        ShadowDialog.getLatestDialog().findViewById<TextView>(com.yy.mobile.framework.R.id.l).performClick() // "取消"
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, answers)
        assertNull(files)
    }
}

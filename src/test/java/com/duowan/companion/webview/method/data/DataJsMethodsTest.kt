package com.duowan.companion.webview.method.data

import android.os.Looper
import android.telephony.TelephonyManager
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.util.perf.CommonPref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A web page's "data" module calls reach their handlers through the generated data binder: what the page stores
 * with persistWebData it reads back with getWebDataFromDisk, both as the call's answer and through its JS callback
 * (as JSON that the page can parse).
 */
@RunWith(RobolectricTestRunner::class)
class DataJsMethodsTest {

    @Test
    fun pageStoresAndReadsItsDataThroughTheBridge() {
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        assertEquals("true", bridge.invoke("data", "persistWebData", """{"key":"draft","value":"hello"}""", null))
        assertEquals("hello", bridge.invoke("data", "getWebDataFromDisk", """{"key":"draft"}""", "onDraft"))
        shadowOf(Looper.getMainLooper()).idle()
        // the bridge hands the answer to JSON.parse in the page: a string arrives as quoted JSON
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.contains("onDraft") && webView.lastLoadedUrl.contains("JSON.parse('\"hello\"')"))
    }

    /** The page's web cache keeps to its own keys: it reads back what it stored, and an app setting of the same name stays the app's. */
    @Test
    fun pageWebCacheKeepsToItsOwnKeys() {
        CommonPref.getInstance().putString("theme", "light")
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        assertNotEquals("light", bridge.invoke("data", "getPersistenceWebCache", """{"key":"theme"}""", null))
        bridge.invoke("data", "updatePersistenceWebCache", """{"theme":"dark"}""", null)
        assertEquals("dark", bridge.invoke("data", "getPersistenceWebCache", """{"key":"theme"}""", null))
        assertEquals("light", CommonPref.getInstance().getString("theme", ""))
    }

    @Test
    fun pageCommonParamNamesTheSimsCarrier() {
        val sim = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager::class.java))
        sim.setSimOperator("46001")
        sim.setSimOperatorName("China Unicom")
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        // ispType: 1 CMCC, 2 UNICOM, 3 CTL, 4 other, as CommonParamUtil.getIspType gives the HTTP requests
        val answer = bridge.invoke("data", "getCommonParam", "{}", "onParam")
        assertTrue(answer, answer.contains("\"ispType\":\"2\""))
    }
}

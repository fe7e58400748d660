package com.duowan.companion.webview.method.device

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.mobile.js.NewYYJSInterface
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A web page's "device" module calls reach their handlers through the generated device binder: getLocation asks
 * the phone's location service for one fix and hands it to the page's callback; the device id (hdid) comes back
 * both as the call's answer and through the page's callback.
 */
@RunWith(RobolectricTestRunner::class)
class DeviceMethodsTest {

    @Test
    fun pageGetsTheLocationAndTheDeviceIdThroughTheBridge() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        bridge.invoke("device", "getLocation", "{}", "onLocation") // the fix comes later, through the callback
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = 31.25; longitude = 121.5; time = 1L }
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).simulateLocation(fix)
        shadowOf(Looper.getMainLooper()).idle()
        val answer = webView.lastLoadedUrl
        assertTrue(answer, answer.contains("onLocation") && answer.contains("\"latitude\":31.25") && answer.contains("\"code\":0"))

        val hdid = bridge.invoke("device", "hdid", "{}", "onHdid")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(hdid.isNotEmpty())
        assertTrue(webView.lastLoadedUrl, webView.lastLoadedUrl.contains("onHdid") && webView.lastLoadedUrl.contains(hdid))
    }
}

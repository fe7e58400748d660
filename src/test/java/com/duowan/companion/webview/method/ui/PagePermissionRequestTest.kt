/*
 * Drives a page's camera permission request from start to end: the page is opened by its app link,
 * the JS bridge is taken from the fragment's web view, and the request starts the permission
 * bridge activity. The test then plays the user's grant into that activity and reads the script
 * the web view last loaded. The main looper is idled after each step because the answers and the
 * activity starts arrive through posted main-thread work.
 */
package com.duowan.companion.webview.method.ui

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yanzhenjie.permission.bridge.BridgeExecDirectActivity
import com.yy.mobile.js.NewYYJSInterface
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A web page's ui.requestPermission (PermissionChecker) asks through the permission bridge screen, and the user's
 * answer comes back to the page's callback (code 1: granted).
 */
@RunWith(RobolectricTestRunner::class)
class PagePermissionRequestTest {

    @Test
    fun pageAsksForTheCameraAndHearsTheAnswer() {
        val app = RuntimeEnvironment.getApplication()
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        // The permission name is spliced into the JSON params, so the page asks for
        // android.permission.CAMERA; onPermission is the name the answer is matched on.
        bridge.invoke("ui", "requestPermission", """{"name":"${Manifest.permission.CAMERA}"}""", "onPermission")
        shadowOf(Looper.getMainLooper()).idle()
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(BridgeExecDirectActivity::class.java.name, ask.component?.className)
        // No system dialog is shown here, so the activity is only created and its result callback
        // is called by hand.
        val prompt = Robolectric.buildActivity(BridgeExecDirectActivity::class.java, ask).create().get()
        // The grant is recorded in the shadow application first, so any check against the granted
        // set agrees with the PERMISSION_GRANTED result passed in.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        prompt.onRequestPermissionsResult(2, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        val answer = webView.lastLoadedUrl
        assertTrue(answer, answer.contains("onPermission") && answer.contains("\"code\":1"))
    }
}

package com.duowan.companion.webview.popup

import android.os.Looper
import com.duowan.companion.webview.followLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The half-screen web window link (route /HalfWindow/openHalfWindow) opens a WebViewPopupComponent over the
 * current screen, and its web page loads the link's actUrl.
 */
@RunWith(RobolectricTestRunner::class)
class WebViewPopupTest {

    @Test
    fun halfWindowLinkShowsThePageInAPopup() {
        val home = followLink("dorlania://HalfWindow/openHalfWindow?actUrl=https%3A%2F%2Fpage.example%2Fhalf.html&heightRatio=0.5")
        shadowOf(Looper.getMainLooper()).idle()

        val popup = home.supportFragmentManager.findFragmentByTag("WebViewPopupComponent") as WebViewPopupComponent
        assertNotNull(popup.dialog)
        val page = popup.webViewFragment()!!
        assertEquals("https://page.example/half.html", shadowOf(page.webview).lastLoadedUrl)
    }
}

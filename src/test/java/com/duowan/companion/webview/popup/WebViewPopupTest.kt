package com.duowan.companion.webview.popup

import android.app.Application
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.duowan.companion.webview.WebViewInit
import com.yy.dorlania.appid.BeautyAppId
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.activity.YYActivityManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The half-screen web window link (route /HalfWindow/openHalfWindow) opens a WebViewPopupComponent over the
 * current screen, and its web page loads the link's actUrl.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class WebViewPopupTest {

    @Test
    fun halfWindowLinkShowsThePageInAPopup() {
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setAppContext(app) // as the app's start does
        AppId.setAppId(BeautyAppId())
        YYActivityManager.INSTANCE.init(app) // InitHiidoAndSdkOnCreateTask
        ARouter.init(app)
        WebViewInit.injectRoute() // InitCommonSdkOnCreateTask
        WebViewInit.init() // WebViewInitTask

        val home = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        ARouter.getInstance()
            .build(Uri.parse("dorlania://HalfWindow/openHalfWindow?actUrl=https%3A%2F%2Fpage.example%2Fhalf.html&heightRatio=0.5"))
            .navigation(home)
        shadowOf(Looper.getMainLooper()).idle()

        val popup = home.supportFragmentManager.findFragmentByTag("WebViewPopupComponent") as WebViewPopupComponent
        assertNotNull(popup.dialog)
        val page = popup.webViewFragment()!!
        assertEquals("https://page.example/half.html", shadowOf(page.webview).lastLoadedUrl)
    }
}

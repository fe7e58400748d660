package com.yy.torlenor

import android.widget.FrameLayout
import com.example.udblib.R
import com.yy.torlenor.web.AuthWebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The sign-in SDK starts over its native core and opens its login page: the web view is laid
 * into the page's container.
 */
@RunWith(RobolectricTestRunner::class)
class YYAuthSDKTest {

    @Test
    fun initThenLoginPageOpensWithItsWebView() {
        val app = RuntimeEnvironment.getApplication()
        YYAuthSDK.INSTANCE.getUdbOption().setEnableDownLoadH5Zip(false)
        assertTrue(YYAuthSDK.INSTANCE.init(app, YYAuthSDK.UdbInitParam("udb-app", "CN", "zh")))
        assertTrue(YYAuthSDK.INSTANCE.initOK())

        YYAuthSDK.INSTANCE.startWebActivity(app, null)
        val started = shadowOf(app).nextStartedActivity
        assertEquals(AuthWebActivity::class.java.name, started.component!!.className)

        val page = Robolectric.buildActivity(AuthWebActivity::class.java, started).setup().get()
        val container = page.findViewById<FrameLayout>(R.id.T2)
        assertNotNull(container)
        assertTrue(container.childCount > 0)
    }
}

package com.duowan.companion.webview.service

import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The online customer-service link (route /custom/service/page) opens the web page screen on the support chat
 * with its title.
 */
@RunWith(RobolectricTestRunner::class)
class OnlineCustomServiceTest {

    @Test
    fun linkOpensTheSupportChatPage() {
        val home = followLink("dorlania://custom/service/page")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(YYMRWebActivity::class.java.name, intent?.component?.className)
        assertEquals("https://support.example/app/im.html?ft=app&bid=2&mid=5&appid=180", intent.getStringExtra("web_url"))
        assertEquals("在线客服", intent.getStringExtra("webtitle"))
    }
}

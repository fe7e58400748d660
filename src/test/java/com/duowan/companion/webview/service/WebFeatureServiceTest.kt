package com.duowan.companion.webview.service

import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A link to /Web/Features (WebFeatureService) opens the web page screen on the page it names, with its title.
 */
@RunWith(RobolectricTestRunner::class)
class WebFeatureServiceTest {

    @Test
    fun linkOpensTheNamedPage() {
        val home = followLink("dorlania://Web/Features?url=https%3A%2F%2Fpage.example%2Fstory.html&title=Story&usePageTitle=false")
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(YYMRWebActivity::class.java.name, intent?.component?.className)
        assertEquals("https://page.example/story.html", intent.getStringExtra("web_url"))
        assertEquals("Story", intent.getStringExtra("webtitle"))
        // The extra defaults to true when it is absent, so reading false shows that
        // usePageTitle=false was carried through.
        assertFalse(intent.getBooleanExtra("usepagetitle", true))
    }

    @Test
    fun thePageKeepsTheEncodedPartsOfItsOwnQuery() {
        // The ampersand is encoded twice: %2526 decodes once to %26, so the page's own query still
        // holds a single value, q=a%26b.
        val home = followLink("dorlania://Web/Features?url=https%3A%2F%2Fpage.example%2Fsearch%3Fq%3Da%2526b")
        assertEquals("https://page.example/search?q=a%26b", shadowOf(home).nextStartedActivity.getStringExtra("web_url"))
    }
}

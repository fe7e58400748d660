/*
 * Drives the config fetch against a local ConfigServer and reads the results back through a web
 * page's JS bridge, and checks that a reader waiting on Brief doesn't block later results. The
 * first test publishes one brief entry and one material entry, points both domain prefs at the
 * server's host and runs both loads. It then polls the bridge until each value appears, sharing
 * one deadline. The second test registers a repository that keeps the listener Brief hands it, so
 * the test pushes results itself from inside a coroutine.
 */
package com.duowan.basesdk.publess.brief

import android.os.Looper
import com.duowan.basesdk.publess.brief.material.MaterialConfigCenter
import com.duowan.basesdk.publess.brief.repository.IRepository
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.yy.dorlania.awaitAppStart
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.js.NewYYJSInterface
import com.yy.mobile.util.perf.CommonPref
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.config.ConfigServer

/**
 * Remote config as the app's start fetches it (InitHttpTask: BriefInit.init, whose Brief model loads the material
 * config too), with a developer build's host settings pointing both config centers at a stand-in on this machine:
 * what the centers publish reaches a web page that reads it through the JS bridge (data.getBriefInfo,
 * data.getMaterialConfig).
 */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigTest {
    private val server = ConfigServer()

    @After
    fun stop() = server.stop()

    @Test
    fun publishedConfigReachesThePage() {
        awaitAppStart()
        server.publish("dorlania", "video_encode_config", """{"config":{"bitrate":1234}}""")
        server.publishMaterial("mycfg_switch", """{"id":"a7","auditSwitch":1}""")
        // Entries are published before start, so the first fetch already finds them; start returns
        // the host both domain prefs are set to.
        val host = server.start()
        BasicConfig.getInstance().setDebuggable(true)
        CommonPref.getInstance().putString("PREF_DOMAIN_PUBLESS_SDK", host)
        CommonPref.getInstance().putString("PREF_DOMAIN_MATERIAL", host)
        // as the start's InitHttpTask and the Brief model's first load do
        BriefInit.init()
        MaterialConfigCenter.loadMaterialConfig()

        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        val keys = """{"keys":["dorlania","video_encode_config"]}"""
        // One 10-second deadline covers both polling loops, so the second loop only gets the time
        // the first one left.
        val end = System.currentTimeMillis() + 10_000
        // The fetch is asynchronous: each pass idles the main looper so posted results land, and
        // the loop ends once the answer mentions bitrate or the deadline passes.
        while (!bridge.invoke("data", "getBriefInfo", keys, null).contains("bitrate") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The failure message is the server's request log, which shows whether the fetch reached
        // the server at all.
        assertEquals(server.requests().toString(), """{"config":{"bitrate":1234}}""", bridge.invoke("data", "getBriefInfo", keys, null))

        // The material answer comes back through the JS callback named onSwitch, so it is read
        // from the web view's last loaded URL rather than from invoke's return value.
        fun switch(): String {
            bridge.invoke("data", "getMaterialConfig", """{"key":"mycfg_switch"}""", "onSwitch")
            shadowOf(Looper.getMainLooper()).idle()
            return webView.lastLoadedUrl
        }
        while (!switch().contains("auditSwitch") && System.currentTimeMillis() < end) Thread.sleep(20)
        val answer = switch()
        assertTrue(answer, answer.contains("onSwitch") && answer.contains("\"auditSwitch\":1"))
    }

    @Test
    fun aReaderWaitingForAKeyLetsLaterConfigLand() {
        awaitAppStart()
        // Holds the listener that Brief passes to loadData, so results can be pushed at any
        // moment.
        var source: IRepository.DataListener<Any>? = null
        Brief.registerRepository(object : IRepository<Any> {
            override fun loadData(listener: IRepository.DataListener<Any>) { source = listener }
        })
        runBlocking {
            launch {
                // runBlocking runs on a single thread, so this coroutine starts only when the body
                // below suspends waiting for reader_key.
                source!!.onResult(mapOf("reader_key" to "first"), IRepository.SUCCESS)
                source!!.onResult(mapOf("other_key" to "second"), IRepository.SUCCESS)
            }
            assertEquals("first", Brief.queryTransform("reader_key").readAs(String::class.java))
            // the reader's coroutine goes on while more config arrives
            source!!.onResult(mapOf("later_key" to "third"), IRepository.SUCCESS)
        }
        // later_key arrived after the reader finished; queryOrNull reads it without waiting and
        // sees it stored.
        assertEquals("third", Brief.queryOrNull("later_key"))
    }
}

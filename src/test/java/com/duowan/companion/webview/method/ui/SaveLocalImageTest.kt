package com.duowan.companion.webview.method.ui

import android.Manifest
import android.os.Looper
import com.duowan.companion.webview.activity.YYMRWebActivity
import com.duowan.companion.webview.followLink
import com.duowan.companion.webview.fragment.WebViewFragment
import com.sun.net.httpserver.HttpServer
import com.yy.mobile.js.NewYYJSInterface
import java.io.File
import java.net.InetSocketAddress
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * A page's `ui.saveLocalImage` goes through AndroidJSInterfaceV2 and the generated ui binder to SaveLocalImage:
 * the picture at the page's url is downloaded into the saved-pictures folder under a ".jpg" name (ImageLoader
 * tells the kind by the url), and the page's callback hears success; a failed download fails the call. The app is
 * the manifest's DorlaNiaApp.
 */
@RunWith(RobolectricTestRunner::class)
class SaveLocalImageTest {

    /** Opens a web page by the app's link, has it call ui.saveLocalImage for [url] and returns the page's answer. */
    private fun saveThroughPage(url: String): String {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = followLink("dorlania://Web/View?web_url=https%3A%2F%2Fpage.example%2Fh5.html")
        val page = Robolectric.buildActivity(YYMRWebActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val webView = shadowOf((page.supportFragmentManager.findFragmentByTag("WebViewFragment") as WebViewFragment).webview)
        val bridge = webView.getJavascriptInterface("AndroidJSInterfaceV2") as NewYYJSInterface

        bridge.invoke("ui", "saveLocalImage", JSONObject().put("url", url).toString(), "onSaved")
        val end = System.currentTimeMillis() + 15_000 // the download runs on the file queue's thread
        while (webView.lastLoadedUrl?.contains("onSaved") != true && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
        return webView.lastLoadedUrl
    }

    private fun savedFiles(): Array<File>? {
        val app = RuntimeEnvironment.getApplication()
        return File(app.getExternalFilesDir(null) ?: app.filesDir, "garvato/saved").listFiles()
    }

    @Test
    fun pageSavesAPictureToTheGallery() {
        val picture = byteArrayOf(-1, -40, -1, -32, 1, 2, 3, 4) // a JPEG's first bytes
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/cat.jpg") { ex -> ex.sendResponseHeaders(200, picture.size.toLong()); ex.responseBody.use { it.write(picture) } }
        server.start()
        try {
            val answer = saveThroughPage("http://127.0.0.1:${server.address.port}/cat.jpg")

            assertTrue(answer, answer.contains("onSaved") && answer.contains("\"code\":0"))
            val saved = savedFiles()!!.single()
            assertTrue(saved.name, saved.name.endsWith(".jpg"))
            assertArrayEquals(picture, saved.readBytes())
        } finally {
            server.stop(0)
        }
    }

    /** The file queue's error path: a picture the server does not have fails the page's call and saves nothing. */
    @Test
    fun aPictureThatCannotBeFetchedFailsThePagesCall() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/gone.jpg") { ex -> ex.sendResponseHeaders(404, -1); ex.close() }
        server.start()
        try {
            val answer = saveThroughPage("http://127.0.0.1:${server.address.port}/gone.jpg")

            assertTrue(answer, answer.contains("onSaved") && answer.contains("\"code\":-1"))
            assertTrue(savedFiles().isNullOrEmpty())
        } finally {
            server.stop(0)
        }
    }
}

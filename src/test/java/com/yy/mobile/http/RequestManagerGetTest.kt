/*
 * Each test calls start(), which registers four handlers on a loopback HttpServer, starts it and
 * re-inits RequestManager on the test application. The test then issues requests through the app's
 * client and polls with waitFor until a listener fires. Handlers record what they saw into
 * seenHeaders and flakyAuth, which the assertions compare; both start empty for each test
 * instance. The IPv6 test builds its own client from OkhttpFetcher with an interceptor that
 * records the host and throws, so those calls never leave the process.
 */
package com.yy.mobile.http

import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.yy.mobile.dns.NetStackCheck
import com.yy.mobile.http.config.HttpNetConfigImp
import com.yy.mobile.http.interceptor.Ipv6Config
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.http.rsp.RequestError
import com.yy.mobile.http.utils.OkhttpFetcher
import com.yy.mobile.util.CommonUtilsKt
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The HTTP client as the app's start sets it up (PrimaryTask: default headers, HttpNetConfigImp, RequestManager.init):
 * a GET through RequestManager.queryString reaches a local server with the default headers and its body
 * comes back to the listener on the main thread; a server error reaches the error listener, while a request
 * whose first attempt fails gets the one retry of DefaultRetryPolicy, with its own headers; a download lands in its file, with
 * progress, and the listener hears the path; on an IPv6 network, a host of the IPv6 host list goes out with its "ipv6-" prefix;
 * a multipart post whose part can't be read is not sent and reaches the error listener.
 */
@RunWith(RobolectricTestRunner::class)
class RequestManagerGetTest {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    /**
     * Value of the "hostName" request header, one entry per request that reached /hello; null
     * means the header was absent.
     */
    private val seenHeaders = mutableListOf<String?>()
    /**
     * Authorization header of each /flaky attempt, in arrival order.
     */
    private val flakyAuth = mutableListOf<String?>()

    @After
    fun stop() = server.stop(0)

    private fun start(): String {
        server.createContext("/hello") { ex ->
            seenHeaders.add(ex.requestHeaders.getFirst("hostName"))
            // The body echoes the raw query string, so a param n=1 comes back as "hi n=1".
            val body = "hi ${ex.requestURI.query}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/file.bin") { ex ->
            val body = ByteArray(20000) { (it % 7).toByte() }
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.createContext("/broken") { ex ->
            ex.sendResponseHeaders(500, -1)
            ex.close()
        }
        // Counts attempts within one test. The first /flaky call answers 503 and every later one
        // 200, with bodies "try 1", "try 2" and so on.
        var flakyCalls = 0
        server.createContext("/flaky") { ex ->
            flakyAuth.add(ex.requestHeaders.getFirst("Authorization"))
            val body = "try ${++flakyCalls}".toByteArray()
            ex.sendResponseHeaders(if (flakyCalls == 1) 503 else 200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        // the start set the AppId and default headers; the client is set up again, as PrimaryTask does, on this app
        shadowOf(Looper.getMainLooper()).idle()
        RequestManager.getInstance().init(HttpNetConfigImp().apply {
            setAppContext(RuntimeEnvironment.getApplication())
            setCacheDir("garvato/http")
        })
        return "http://127.0.0.1:${server.address.port}"
    }

    /**
     * Returns quietly after 15 seconds, leaving the assertions that follow to report what never
     * arrived.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun getReachesServerAndListener() {
        val base = start()
        var body: String? = null
        var error: RequestError? = null
        val param = DefaultRequestParam().apply { addParam("n", "1") }
        RequestManager.getInstance().queryString("$base/hello", param, { body = it }, { error = it })
        waitFor { body != null || error != null }

        assertNull(error)
        assertEquals("hi n=1", body)
        // A single "dorlania" entry shows the default header went out on the one request /hello
        // received.
        assertEquals(listOf("dorlania"), seenHeaders)

        var failed: RequestError? = null
        RequestManager.getInstance().queryString("$base/broken", null, { body = it }, { failed = it })
        waitFor { failed != null }
        // The status code is read from the response data the error carries.
        assertEquals(500, failed?.responseData?.statusCode)
    }

    @Test
    fun aFailedAttemptIsRetriedOnce() {
        val base = start()
        var body: String? = null
        var error: RequestError? = null
        RequestManager.getInstance().queryString("$base/flaky", null, { body = it }, { error = it })
        waitFor { body != null || error != null }

        assertNull(error)
        // "try 2" means the first attempt's 503 never reached the error listener and the second
        // attempt's body did.
        assertEquals("try 2", body)
    }

    @Test
    fun aRetryKeepsTheRequestHeaders() {
        val base = start()
        var body: String? = null
        var error: RequestError? = null
        RequestManager.getInstance().queryWithMap("$base/flaky", DefaultRequestParam(), mapOf("Authorization" to "t1"),
            { body = it }, { error = it }, false)
        waitFor { body != null || error != null }

        assertEquals("try 2", body)
        // Both attempts carried "t1", so the retried request was built with the headers passed to
        // queryWithMap.
        assertEquals(listOf("t1", "t1"), flakyAuth)
    }

    @Test
    fun ipv6HostsOfTheConfigGetThePrefix() {
        start()
        // The current stack is saved here and put back after the calls, before the assertion.
        val stack = NetStackCheck.getCurrentNetStack()
        NetStackCheck.setCurrentNetStack(CommonUtilsKt.IP.IPV6_ONLY)
        Ipv6Config.saveConfig("""{"prefix_enable":1,"prefix_hosts":["img.example"]}""")
        val sentTo = mutableListOf<String>()
        val client = OkhttpFetcher.newClientBuilder("test")
            .addInterceptor { sentTo.add(it.request().url().host()); throw java.io.IOException("not sent") }.build()
        for (host in listOf("music.dl.example", "img.example")) {
            runCatching { client.newCall(okhttp3.Request.Builder().url("http://$host/a").build()).execute() }
        }
        NetStackCheck.setCurrentNetStack(stack)

        // music.dl.example is not in the saved prefix_hosts yet gets the prefix as well, so that
        // list is not the only source of prefixed hosts.
        assertEquals(listOf("ipv6-music.dl.example", "ipv6-img.example"), sentTo)
    }

    @Test
    fun downloadWritesFileAndReportsPath() {
        val base = start()
        val target = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "dl/file.bin")
        var path: String? = null
        var error: RequestError? = null
        val progress = mutableListOf<Long>()
        RequestManager.getInstance().downloadWithProgress("$base/file.bin", target.path,
            { path = it }, { error = it }, { progress.add(it.progress) })
        waitFor { path != null || error != null }

        assertNull(error)
        assertEquals(target.path, path)
        assertEquals(ByteArray(20000) { (it % 7).toByte() }.toList(), target.readBytes().toList())
        // The last progress report equals the full length of 20000 bytes.
        assertEquals(20000L, progress.last())
    }

    @Test
    fun aMultipartPartThatCannotBeReadFailsThePost() {
        val base = start()
        val gone = java.io.File(RuntimeEnvironment.getApplication().cacheDir, "gone.jpg")
        var body: String? = null
        var error: RequestError? = null
        val param = DefaultRequestParam().apply {
            addParam("n", "1")
            putContentBody("photo", object : ContentBody {
                // Reading the missing file throws while the body is written, so the post fails
                // before it is sent.
                override fun writeTo(out: java.io.OutputStream) { gone.inputStream().use { it.copyTo(out) } }
                override fun getFilename() = gone.name
                override fun getMimeType() = "image/jpeg"
                override fun getMediaType() = "image"
                override fun getSubType() = "jpeg"
                override fun getCharset() = "UTF-8"
                override fun getTransferEncoding() = "binary"
                override fun getContentLength() = gone.length()
            })
        }
        RequestManager.getInstance().postMultipart("$base/hello", param, { body = it }, { error = it }, false)
        waitFor { body != null || error != null }

        assertNull(body)
        assertNotNull(error)
        // An empty list shows /hello never received a request.
        assertEquals(emptyList<String?>(), seenHeaders)
    }
}

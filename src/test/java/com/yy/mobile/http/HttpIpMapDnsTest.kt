/*
 * Starts a JDK HttpServer on a free loopback port and sets the debug flag, the "ipHttpCheck"
 * preference and one host-to-IP pair. Only then does it call RequestManager.init, so the client is
 * built with all three in place. The server's one handler echoes the Host header it received. That
 * shows which name each request was sent under, while the mapping decides where the connection
 * actually went.
 */
package com.yy.mobile.http

import android.app.Application
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.config.HttpNetConfigImp
import com.yy.mobile.http.ipmap.HttpIpMapData
import com.yy.mobile.http.manager.RequestManager
import com.yy.mobile.http.rsp.RequestError
import com.yy.mobile.util.perf.CommonPref
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * HTTP DNS override of debug builds: with "ipHttpCheck" on, the client RequestManager builds pins the
 * hosts of HttpIpMapData to their IPs (a request to a *.example host reaches the local server), and
 * any other host still resolves as usual.
 */
@RunWith(RobolectricTestRunner::class)
class HttpIpMapDnsTest {
    /**
     * Port 0 lets the system pick a free port, and a backlog of 0 uses the default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    @After
    fun stop() = server.stop(0)

    /**
     * Polls until either listener fires or 15 seconds pass, idling the main looper each round
     * because the listeners run there. A timeout returns "error null".
     */
    private fun get(url: String): String {
        var body: String? = null
        var error: RequestError? = null
        RequestManager.getInstance().queryString(url, null, { body = it }, { error = it })
        val end = System.currentTimeMillis() + 15_000
        while (body == null && error == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return body ?: "error $error"
    }

    @Test
    fun mappedHostGoesToItsIpOthersResolveAsUsual() {
        server.createContext("/where") { ex ->
            val body = "host ${ex.requestHeaders.getFirst("Host")}".toByteArray()
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
        server.start()
        val port = server.address.port
        val app = RuntimeEnvironment.getApplication()
        BasicConfig.getInstance().setDebuggable(true)
        CommonPref.getInstance().putBoolean("ipHttpCheck", true)
        // The flag, preference and map are all set before init, which builds the client the
        // requests use.
        HttpIpMapData.instance.setIpHttpMap(mapOf("api.example" to "127.0.0.1"))
        RequestManager.getInstance().init(HttpNetConfigImp().apply {
            setAppContext(app)
            setCacheDir("garvato/http")
        })

        // The Host header keeps the URL's name and port. "api.example" reaching the loopback
        // server shows the name was sent unchanged while its mapped IP carried the connection.
        assertEquals("host api.example:$port", get("http://api.example:$port/where"))
        assertEquals("host localhost:$port", get("http://localhost:$port/where"))
    }
}

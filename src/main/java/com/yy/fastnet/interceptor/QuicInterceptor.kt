/*
 * Sends OkHttp requests through a Cronet HttpURLConnection and hands them back to the rest of the
 * OkHttp chain when Cronet can't or shouldn't serve them. For an https host that FNProxyManager
 * has an ip hash for, the connection goes to a dispatch URL, and the real host, port and path
 * travel in fast-net-* headers. Request headers, trace id, priority, method and body are copied
 * onto the connection before the status code is read. A usable result becomes an OkHttp Response
 * tagged Protocol.QUIC whose body streams from Cronet. The redirect setting is read once from the
 * builder and cached in mCronetParam.
 */
package com.yy.fastnet.interceptor

import android.text.TextUtils
import com.yy.fastnet.FastNet
import com.yy.fastnet.netstack.EnvVar
import com.yy.fastnet.persist.FNProxyManager
import com.yy.fastnet.persist.FNProxyOption
import com.yy.fastnet.persist.cellular.cellularNetwork
import com.yy.fastnet.util.Util
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RealResponseBody
import okio.Okio
import org.chromium.net.NetworkException
import org.chromium.net.urlconnection.CronetHttpURLConnection
import tv.athena.klog.api.KLog

internal class QuicInterceptor(builder: OkHttpClient.Builder? = null) : Interceptor {
    private val TAG = "FastNet-QuicInterceptor"

    /**
     * Kept only until the first intercept, which builds a client from it to read followRedirects
     * and then sets it to null, so build() runs at most once.
     */
    private var build: OkHttpClient.Builder? = builder

    /**
     * Stays null when no builder was passed, and then the connection keeps Cronet's default
     * redirect behaviour.
     */
    private var mCronetParam: CronetParam? = null

    private fun genTraceId(): String {
        return "fn-" + Util.genTraceid()
    }

    private fun isWebSocketRequest(request: Request): Boolean {

        val upgrade = request.header("Upgrade")

        // The comparison is exact and case-sensitive, so an "Upgrade: WebSocket" header is not
        // treated as a websocket request.
        return "websocket" == upgrade
    }

    override fun intercept(chain: Interceptor.Chain): Response {

        val request = chain.request()
        val begin = System.currentTimeMillis()
        val fastNet = FastNet

        if (fastNet.cronetEngine == null) {
            KLog.info(TAG, "fallback to ok, for cronet not initialized, url=" + request.url())
            return chain.proceed(request)
        } else {
            val cronetEngine = fastNet.cronetEngine!!

            if (EnvVar.httpDnsService == null) {
                KLog.debug(TAG, "dns service is not init")
            }

            val url = request.url().url()
            val config = EnvVar.initConfig

            // The whitelist only applies when an init config exists with enableHostWhiteList set;
            // with no config, every host goes on to Cronet.
            if (null != config && config.enableHostWhiteList && !EnvVar.getAcceptableHostList().contains(url.host)) {
                KLog.info(TAG, "fallback to ok, for not contain url=" + request.url())
                return chain.proceed(request)
            } else if (isWebSocketRequest(request)) {
                KLog.info(TAG, "fallback to ok, for is a websocket request. url=" + request.url())
                return chain.proceed(request)
            }

            val headerTraceId = request.headers().get("x-traceid")
            // A missing or empty x-traceid gets a generated "fn-" id, and the same condition later
            // writes that id onto the connection.
            val traceId = if (headerTraceId == null || headerTraceId.isEmpty()) genTraceId() else headerTraceId
            val proxy = FNProxyManager.getProxy(url.host)
            val hostIpHash = proxy.getHostIpHash(url.host)
            // The proxy path needs both https and a known ip hash, so an http URL whose host has a
            // hash is still sent directly to its own URL.
            val fnInterceptor = "https" == url.protocol && hostIpHash != null
            KLog.info(TAG, "networkId=" + proxy.getNetworkId() + ", fnInterceptor=" +
                fnInterceptor + ", traceId: " + traceId + ", enableHostWhiteList: " + EnvVar.initConfig?.enableHostWhiteList + ", url=" + request.url())
            // The path keeps its query, so path "/a" with query "x=1" gives "/a?x=1", and an empty
            // query gives just "/a".
            val path = if (TextUtils.isEmpty(url.query)) url.path else url.path + "?" + url.query
            // A request with no tag passes an empty string to genDispatchURL.
            val requestUrl = if (fnInterceptor) FNProxyOption.genDispatchURL(path, request.tag()?.toString() ?: "") else url
            val cronetHttpURLConnection = cronetEngine.openConnection(requestUrl) as CronetHttpURLConnection

            if (cellularNetwork(proxy.getNetworkId())) {
                cronetHttpURLConnection.bindToNetwork(proxy.getNetworkId())
            }

            val okhttpBuilder = build
            if (okhttpBuilder != null) {
                // Building a client here only serves to read its followRedirects flag.
                mCronetParam = CronetParam(okhttpBuilder.build().followRedirects())
                build = null
            }

            mCronetParam?.apply {
                cronetHttpURLConnection.instanceFollowRedirects = followRedirects
                KLog.w(TAG, "instanceFollowRedirects:" + cronetHttpURLConnection.instanceFollowRedirects)
            }

            // Each value of a repeated header is added separately, so multi-value headers reach
            // Cronet intact.
            for (headerName in request.headers().names()) {
                for (headerValue in request.headers().values(headerName)) {
                    cronetHttpURLConnection.addRequestProperty(headerName, headerValue)
                }
            }
            if (headerTraceId == null || headerTraceId.isEmpty()) {
                cronetHttpURLConnection.setRequestProperty("x-traceid", traceId)
            }

            priorityConfig(cronetHttpURLConnection, url.host)

            if (fnInterceptor) {
                // Proxy dispatch: the original target travels in the fast-net-* headers
                val port = if (url.port > 0) url.port else url.defaultPort;

                cronetHttpURLConnection.addRequestProperty("fast-net-domain", url.host)
                cronetHttpURLConnection.addRequestProperty("fast-net-port", port.toString())
                cronetHttpURLConnection.addRequestProperty("fast-net-uri", path)
                cronetHttpURLConnection.addRequestProperty("fast-net-hs", hostIpHash?.hs)
                cronetHttpURLConnection.addRequestProperty("fast-net-ips", hostIpHash?.ips)
                cronetHttpURLConnection.addRequestProperty("fast-net-ignore-broken", if (proxy.ignoreAltBroken()) "true" else "false")
                KLog.info(TAG, "ipHash: " + hostIpHash?.hs + ", " + hostIpHash?.ips + ")")

            } else {
                // With force-new-session on, a nonzero per-host random value goes in fast-net-hs;
                // zero means no header is added.
                if (EnvVar.initConfig?.enableForceNewSession == true) {
                    val ipv6Random = CronetUtil.getIpv6HostRandom(url.host)
                    KLog.info(TAG, "ipv6Random: " + ipv6Random)
                    if (ipv6Random != 0L) {
                        cronetHttpURLConnection.addRequestProperty("fast-net-hs", ipv6Random.toString())
                    }
                }
            }
            // This block and the force-new-session branch above can't both run, so a direct
            // request carries at most one fast-net-hs from them.
            if (!fnInterceptor) {
                if (EnvVar.initConfig?.enableForceNewSession != true) {
                    if (CronetUtil.getIpv6IpListHsKey(url.host) != null) {
                        val hsKey = CronetUtil.getIpv6IpListHsKey(url.host).toString()
                        KLog.info(TAG, "short connect domain=" + url.host + ", hs key=" + hsKey)
                        cronetHttpURLConnection.addRequestProperty("fast-net-hs", hsKey)
                    }
                }
            }

            cronetHttpURLConnection.requestMethod = request.method()
            val finishedListener = FNProxyManager.wrap(
                proxy.getNetworkId(),
                request.url().toString(), fnInterceptor, false,
                FastNet.requestFinishListenerWrap(traceId, hostIpHash?.hs, CronetNetworkingModule.listener)
            )
            cronetHttpURLConnection.requestFinishedListener = finishedListener
            cronetHttpURLConnection.retryCount = EnvVar.getRetryCount()

            // Content-Length is set only when known, because contentLength() is -1 for unknown
            // sizes, and doOutput must be set before the output stream is taken.
            request.body()?.let {
                val contentType = it.contentType()
                contentType?.apply {
                    cronetHttpURLConnection.setRequestProperty("Content-Type", contentType.toString())
                }
                if (it.contentLength() >= 0) {
                    cronetHttpURLConnection.setRequestProperty("Content-Length", it.contentLength().toString())
                }
                cronetHttpURLConnection.setDoOutput(true)
                cronetHttpURLConnection.setReadTimeout(5000)
                val os = cronetHttpURLConnection.outputStream
                val bufferedSink = Okio.buffer(Okio.sink(os))
                it.writeTo(bufferedSink)
                bufferedSink.flush()
                os.flush()
                // Both streams are closed so the whole body is written before responseCode is read
                // below.
                bufferedSink.close()
                os.close()
            }

            if ("POST" == cronetHttpURLConnection.requestMethod) {
                cronetHttpURLConnection.setDoOutput(true)
            }
            cronetHttpURLConnection.readTimeout = 5000

            // If responseCode throws, statusCode stays at -1 and hasException decides the outcome.
            var statusCode = -1
            var hasException = false

            try {
                statusCode = cronetHttpURLConnection.responseCode
            } catch (e: NetworkException) {
                KLog.info(TAG, "responseCode exception, error code: " + e.errorCode)
                hasException = true
            } catch (e: IOException) {
                hasException = true
                KLog.info(TAG, "IOException error : $e")
            }

            KLog.info(TAG, "traceId: $traceId hasException=$hasException statusCode=$statusCode")

            // Codes 300 to 310 and any network or IO failure go back to OkHttp with the same
            // request, so a 302, for example, is handled by the normal chain.
            if (statusCode in 300..310 || hasException) {
                KLog.info(TAG, "fallback to ok, for cronet exception, url=" + request.url())
                cronetHttpURLConnection.disconnect()
                return chain.proceed(request)
            } else {
                // A proxied request needs exactly 200; a 204 from the dispatch server, for
                // example, also falls back.
                if (fnInterceptor && statusCode != 200) {
                    KLog.info(TAG, "fallback to ok, for proxy dispatch failure, url=" + request.url())
                    cronetHttpURLConnection.disconnect()
                    return chain.proceed(request)
                } else {
                    if (fnInterceptor) {
                        // hostIpHash can't be null here because fnInterceptor already required it,
                        // and each successful proxied request starts a ping at the level computed
                        // for that host and hash.
                        val level = proxy.generateHeartTaskLevel(url.host, hostIpHash!!.hs)
                        KLog.debug(TAG, "fakePingRequest level:$level")
                        proxy.startPing(level, hostIpHash)
                    }

                    val builder = Response.Builder()
                        .receivedResponseAtMillis(System.currentTimeMillis())
                        .request(request)
                        .protocol(Protocol.QUIC)
                        .code(statusCode)
                        .message(cronetHttpURLConnection.responseMessage ?: "")

                    // Every value of every Cronet response header is copied into the OkHttp
                    // response.
                    val map = cronetHttpURLConnection.headerFields
                    for ((key1, value1) in map) {
                        val last = value1
                        for (value in last) {
                            builder.addHeader(key1, value)
                        }
                    }
                    // Codes below 200 or above 399 read the error stream. With 300 to 310 already
                    // sent back, 311 to 399 read the normal input stream, and a 404, for example,
                    // reads the error stream.
                    val inputStream =
                        if (200 > statusCode || 399 < statusCode) cronetHttpURLConnection.errorStream else cronetHttpURLConnection.inputStream
                    val bufferedSource = Okio.buffer(
                        Okio.source(inputStream)
                    )
                    // The map is looked up with the exact key "Content-Type", the last value wins,
                    // and -1 marks the body length as unknown.
                    val contentType = map["Content-Type"]
                    builder.body(
                        RealResponseBody(contentType?.last(), -1, bufferedSource)
                    )
                    // Records on the response whether it went through the proxy dispatch path
                    // ("true") or straight to its own URL ("false").
                    builder.addHeader("cronet_connect_type", fnInterceptor.toString())
                    builder.sentRequestAtMillis(begin)
                    return builder.build()
                }
            }
        }
    }

    /**
     * Applies the global priority switch and the per-host priority from EnvVar to the connection
     * before it is sent.
     */
    private fun priorityConfig(connection: CronetHttpURLConnection, host: String) {
        connection.setHasPriority(EnvVar.isRequestPriorityEnable)
        connection.priority = EnvVar.getPriority(host)
    }
}

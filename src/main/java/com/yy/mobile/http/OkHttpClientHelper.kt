/*
 * Holds shared OkHttp clients and routes calls through them. newCall always uses a copy of the
 * base client with 60-second timeouts. newHostCall picks a dedicated call factory by exact host
 * and otherwise falls back to the base client itself.
 */
package com.yy.mobile.http

import androidx.collection.ArrayMap
import com.yy.mobile.http.utils.OkhttpFetcher
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

object OkHttpClientHelper {
    private const val readTimeoutMs: Long = 30000
    private const val writeTimeoutMs: Long = 30000
    private const val defaultTimeoutMs: Long = 60000

    /**
     * Separate client for downloads, with 30-second read and write timeouts.
     */
    val downloadClient: OkHttpClient = OkhttpFetcher.newClientBuilder(
        "Download",
        false,
        false
    )
        .readTimeout(readTimeoutMs, TimeUnit.MILLISECONDS)
        .writeTimeout(writeTimeoutMs, TimeUnit.MILLISECONDS)
        .build()

    /**
     * getOrThrow rethrows any failure, so if building this client fails, the first access to the
     * object fails.
     */
    val client: OkHttpClient = runCatching {
        BaseHttpClient.getClient().newBuilder().apply {
            connectTimeout(defaultTimeoutMs, TimeUnit.MILLISECONDS)
            readTimeout(defaultTimeoutMs, TimeUnit.MILLISECONDS)
            writeTimeout(defaultTimeoutMs, TimeUnit.MILLISECONDS)
        }.build()
    }.getOrThrow()


    private val defaultHostFactory: Call.Factory = OkHttpCallFactory()

    /**
     * Hosts whose calls go through a dedicated call factory.
     */
    private val hostFactories = ArrayMap<String, Call.Factory>().apply {
        put("data.3g.app.example", defaultHostFactory)
        put("idx.3g.app.example", defaultHostFactory)
    }

    @JvmStatic
    fun newCall(request: Request): Call {
        return executeCall(request)
    }


    @JvmStatic
    private fun executeCall(request: Request): Call {


        return client.newCall(request)
    }

    fun newHostCall(request: Request): Call {
        // The lookup uses the exact host string, so a subdomain of a listed host gets the base
        // client instead.
        return hostFactories[request.url().host()]?.newCall(request)
            ?: BaseHttpClient.getClient().newCall(request)
    }

}

/*
 * Supplies shared OkHttp clients for ordinary requests and for downloads, preferring clients built
 * from the configured rnHttpProxy builder and otherwise falling back to lazily built defaults.
 * Each getter checks for a proxy again on every access until one yields a client, then caches it.
 * Download clients add 30s connect and 90s read and write timeouts.
 */
package com.yy.mobile.reactnative.manager.request

import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.config.IRnHttpProxy
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

object OkHttpClientHelper {

    private var proxyClient: OkHttpClient? = null
    private var proxyDownloadClient: OkHttpClient? = null

    /**
     * Lazy delegates leave the default clients unbuilt unless a getter falls back to them.
     */
    private val defaultClientLazy = lazy { OkHttpClient.Builder().build() }
    private val defaultDownloadClientLazy =
        lazy { OkHttpClient.Builder().connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS).build() }

    /**
     * Timeouts in seconds, shared by the proxy and default download clients.
     */
    private const val CONNECT_TIMEOUT_SECONDS = 30L
    private const val READ_TIMEOUT_SECONDS = 90L
    private const val WRITE_TIMEOUT_SECONDS = 90L

    val client: OkHttpClient
        get() {
            if (null == proxyClient) {
                val proxy: IRnHttpProxy? = YYReactInstanceManager.config.rnHttpProxy
                proxyClient = proxy?.createOkHttpClientBuilder(false)?.build()
            }
            // With no rnHttpProxy, or a null builder, proxyClient stays null, so the config is
            // read again on the next access.
            return proxyClient ?: defaultClient
        }

    val downloadClient: OkHttpClient
        get() {
            if (null == proxyDownloadClient) {
                val proxy: IRnHttpProxy? = YYReactInstanceManager.config.rnHttpProxy
                proxyDownloadClient = proxy?.createOkHttpClientBuilder(false)
                    ?.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    ?.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    ?.writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)?.build()
            }
            return proxyDownloadClient ?: defaultDownloadClient
        }

    private val defaultClient: OkHttpClient by defaultClientLazy
    private val defaultDownloadClient: OkHttpClient by defaultDownloadClientLazy


}

/*
 * Builds OkHttp clients in two ways: a default client with a 60-second connect timeout and a
 * four-request cap, and per-config clients copied from the shared BaseHttpClient. createClient
 * adds the following to that copy: an optional disk cache, a debug-only DNS override, a cache
 * network interceptor, and the config's application interceptors.
 */
package com.yy.mobile.http.okhttp

import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.BaseHttpClient
import com.yy.mobile.http.DiskCache
import com.yy.mobile.http.config.IHttpNetConfig
import com.yy.mobile.http.interceptor.CacheInterceptor
import com.yy.mobile.http.ipmap.HttpIpMapDns
import com.yy.mobile.http.utils.OkhttpFetcher
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.perf.CommonPref
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.Cache
import okhttp3.Dispatcher
import okhttp3.OkHttpClient

internal object OkHttpWrapperCore {

    const val TAG = "OkHttpWrapperCore"

    fun getDispatcher(): Dispatcher? {
        return null
    }

    @JvmStatic
    fun createDefaultClient(): OkHttpClient {
        val builder = OkhttpFetcher.newClientBuilder("OkHttpUtils")
            .connectTimeout(60, TimeUnit.SECONDS)

        val okHttpClient = builder.build()

        // The caps are set on the built client's dispatcher, so both the per-host and the total
        // limit are four concurrent calls.
        okHttpClient.dispatcher().maxRequestsPerHost = 4
        okHttpClient.dispatcher().maxRequests = 4

        return okHttpClient
    }


    @JvmStatic
    fun createClient(config: IHttpNetConfig): OkHttpClient {
        // Copy base config.
        val builder: OkHttpClient.Builder = BaseHttpClient.getClient().newBuilder()

        // A cache is added only when the configured size is positive and a context exists; a size
        // of 0 leaves the client uncached.
        if (config.getCacheSize() > 0 && config.getContext() != null) {
            val cacheSize = config.getCacheSize().toLong()
            // setup cache.
            val cache = Cache(
                DiskCache.getDiskCacheDir(config.getContext(), config.getCacheDirName()),
                cacheSize
            )
            builder.cache(cache)
        }

        // The host-to-IP DNS is installed only in debuggable builds whose ipHttpCheck flag is on
        // when the client is built. Turning the flag on later affects only clients created
        // afterwards.
        if (BasicConfig.getInstance().isDebuggable) {
            val isIpHttpCheck = CommonPref.getInstance().getBoolean("ipHttpCheck", false)
            MLog.logInfo(TAG, "#createClient ipHttpCheck:$isIpHttpCheck")
            if (isIpHttpCheck) {
                builder.dns(HttpIpMapDns.instance)
            }
        }

        builder.addNetworkInterceptor(CacheInterceptor())

        // add interceptors.
        val interceptors = config.getInterceptors()
        if (interceptors != null && interceptors.size > 0) {
            for (interceptor in interceptors) {
                // Entries that are not okhttp3.Interceptor are skipped without error.
                if (interceptor is okhttp3.Interceptor) builder.addInterceptor(interceptor)
            }
        }

        return builder.build()
    }
}

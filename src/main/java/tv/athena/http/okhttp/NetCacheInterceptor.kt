/*
 * OkHttp interceptor that rewrites every outgoing request with a max-stale cache directive before
 * passing it on, returning the response unchanged.
 */
package tv.athena.http.okhttp

import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class NetCacheInterceptor(private var maxAge: Long) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Accepts cached responses up to maxAge seconds stale, e.g. 60 allows one a minute past
        // expiry.
        val cacheControl = CacheControl.Builder()
            .maxStale(maxAge.toInt(), TimeUnit.SECONDS)
            .build()
        val response = chain.proceed(request.newBuilder()
            .cacheControl(cacheControl)
            .build())

        return response
    }
}

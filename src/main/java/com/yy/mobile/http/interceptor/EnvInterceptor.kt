/*
 * Rewrites a request's host using the environment domain map before proceeding, and leaves the
 * request untouched when there is no replacement.
 */
package com.yy.mobile.http.interceptor

import com.yy.mobile.env.EnvUriSetting
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class EnvInterceptor : Interceptor {
    private fun findReplaceHostFromEnv(oldHost: String): String? {
        val host = EnvUriSetting.getUriSetting().domainMap.get(oldHost)
        // A missing entry and an entry that maps a host to itself both yield null, so intercept
        // skips rebuilding the request in either case.
        return if (host == oldHost) null else host
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest: Request
        val old = chain.request()
        val oldUrl = old.url()
        val oldHost = oldUrl.host()
        val replaceHost = findReplaceHostFromEnv(oldHost)
        if (replaceHost != null) {
            val newUrl = oldUrl.newBuilder()
                .host(replaceHost)
                .build()
            newRequest = old.newBuilder()
                .url(newUrl)
                .build()
        } else {
            newRequest = old
        }
        return chain.proceed(newRequest)
    }
}

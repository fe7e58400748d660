/*
 * This OkHttp interceptor hands each request to the interceptor that FastNet.newCronetInterceptor
 * created for this hook instance.
 */
package com.yy.fastnet.hook

import com.yy.fastnet.FastNet
import okhttp3.Interceptor
import okhttp3.Response

internal class OkHttpInterceptorHook : Interceptor {
    private val fastNetInterceptor: Interceptor = FastNet.newCronetInterceptor()

    override fun intercept(chain: Interceptor.Chain): Response {
        return fastNetInterceptor.intercept(chain)
    }
}

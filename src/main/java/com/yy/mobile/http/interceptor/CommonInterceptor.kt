/*
 * Delegates each OkHttp call to a swappable inner interceptor, or proceeds with the request
 * unchanged when none is set; a replaceable process-wide instance in the companion lets callers
 * install the delegate once and share it.
 */
package com.yy.mobile.http.interceptor

import okhttp3.Interceptor
import okhttp3.Response

class CommonInterceptor : Interceptor {


    private var interceptor: Interceptor? = null


    fun setInterceptor(interceptor: Interceptor) {
        this.interceptor = interceptor
    }

    override fun intercept(chain: Interceptor.Chain): Response? {
        // The field is read once into a local so a concurrent setInterceptor cannot change the
        // delegate between the null check and the call.
        val current = interceptor
        if (current == null) {
            return chain.proceed(chain.request())
        }
        return current.intercept(chain)
    }

    companion object {
        private var instance: CommonInterceptor = CommonInterceptor()

        fun setInstance(newInstance: CommonInterceptor) {
            instance = newInstance
        }

        fun getInstance(): CommonInterceptor {
            return instance
        }

        fun getSharedInstance(): CommonInterceptor {
            return getInstance()
        }
    }
}

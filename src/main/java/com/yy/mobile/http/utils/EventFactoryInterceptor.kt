/*
 * Callback that receives an OkHttpClient.Builder so it can be customized.
 */
package com.yy.mobile.http.utils

import okhttp3.OkHttpClient

interface EventFactoryInterceptor {
    fun customizeBuilder(builder: OkHttpClient.Builder)
}

package com.duowan.appupdatelib.http

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/**
 * The update SDK's shared OkHttpClient, used when the app hands in none.
 */
object HttpClient {
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build()
    }

    @JvmStatic
    fun getIns(): OkHttpClient = client
}

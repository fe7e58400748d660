/*
 * Retrofit service that requests one fixed JSON resource in three forms: decoded into
 * ResolutionConfig, as a raw Response, or as a plain Call.
 */
package com.yy.mobile.http.api

import com.yy.mobile.http.retry.Retry
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HTTP

interface HttpTestApi {

    @Retry(retryCount = 3)
    @GET("https://res.example/config/m/android/resolutionConfig.json")
    fun fetchResolutionConfig(): Observable<ResolutionConfig>

    @HTTP(method = "GET", path = "https://res.example/config/m/android/resolutionConfig.json")
    fun fetchResolutionConfigResponse(): Observable<Response<ResponseBody>>

    @GET("https://res.example/config/m/android/resolutionConfig.json")
    fun fetchResolutionConfigCall(): Call<ResponseBody>

}

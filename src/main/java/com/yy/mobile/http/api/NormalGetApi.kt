/*
 * Retrofit service that GETs any absolute URL and emits only the response body.
 */
package com.yy.mobile.http.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Url

/** <p> get content from remote */
interface NormalGetApi {

    @GET
    fun get(
        @Url url: String
    ): Observable<ResponseBody>
}

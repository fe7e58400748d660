/*
 * Retrofit service that fetches any absolute URL. @Streaming leaves the body unbuffered, so the
 * caller reads and closes it.
 */
package com.yy.mobile.http.api

import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

/** <p> download file from remote */
interface DownloadApi {

    @Streaming
    @GET
    fun download(
        @Url url: String
    ): Observable<Response<ResponseBody>>
}

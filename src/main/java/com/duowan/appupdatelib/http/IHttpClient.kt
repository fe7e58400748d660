package com.duowan.appupdatelib.http

import okhttp3.OkHttpClient

/**
 * Hands the update SDK the app's own OkHttpClient (UpdateManager.setHttpClient).
 */
interface IHttpClient {
    val client: OkHttpClient?
}

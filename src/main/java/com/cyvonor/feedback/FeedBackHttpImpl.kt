/*
 * Sends form-encoded POST requests asynchronously and reports each result through
 * FeedBackHttpPostCallback. Each call encodes the parameters, tags the request with a fresh random
 * trace id that is also logged, and enqueues it on one OkHttpClient shared by every instance.
 */
package com.cyvonor.feedback

import com.cyvonor.feedback.impl.IFeedBackHttp

import java.nio.charset.Charset
import java.util.Arrays
import java.util.Collections
import java.util.UUID
import java.util.concurrent.TimeUnit

import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request

import tv.athena.klog.api.KLog

class FeedBackHttpImpl : IFeedBackHttp {

    private val TAG = "feedback_FeedBackHttpImpl"


    @ExperimentalStdlibApi
    override fun post(
        url: String,
        params: Map<String, String>,
        responseCall: IFeedBackHttp.ResponseCall
    ) {
        val builder: FormBody.Builder = FormBody.Builder(Charset.defaultCharset())
        for (key in params.keys) {
            // A key whose lookup returns null aborts the call with NullPointerException before any
            // request is built.
            val value = params[key] ?: throw NullPointerException()
            builder.add(key, value)
        }
        val body: FormBody = builder.build()

        // A new id per call, written to the log and sent as the X-traceid header.
        var tranceId = UUID.randomUUID().toString()

        KLog.debug(TAG, "X-traceid: $tranceId")
        val request: Request = Request.Builder().url(url).post(body)
            .addHeader("X-traceid", tranceId)
            .build()

        // enqueue returns at once; the callback runs later on an OkHttp worker thread.
        client.newCall(request).enqueue(FeedBackHttpPostCallback(responseCall))
    }

    companion object {

        /**
         * Built once when the companion initialises and reused for every post, so all posts share
         * its connection pool.
         */
        private var client: OkHttpClient

        init {
            // Connection failures are not retried, so they reach onFailure directly.
            client = OkHttpClient.Builder()
                .protocols(
                    Collections.unmodifiableList(
                        Arrays.asList(
                            Protocol.HTTP_1_1,
                            Protocol.HTTP_2
                        )
                    )
                )  // connect timeout 10 seconds, read timeout 30 seconds
                .connectTimeout(10, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()
        }
    }
}

/*
 * Adapts OkHttp's callback to IFeedBackHttp.ResponseCall: transport errors become code -1 with a
 * message, and a readable body becomes success text.
 */
package com.cyvonor.feedback

import android.text.TextUtils

import com.cyvonor.feedback.impl.IFeedBackHttp

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

class FeedBackHttpPostCallback constructor(private val responseCall: IFeedBackHttp.ResponseCall) :
    Callback {

    override fun onFailure(call: Call, exception: IOException) {
        // Falls back to "upload error" when the exception has no message.
        responseCall.onResponseError(
            -1,
            if (exception.message == null || TextUtils.isEmpty(exception.message)) "upload error" else exception.message!!
        )
    }

    override fun onResponse(call: Call, response: Response) {
        val body: ResponseBody = response.body() ?: return
        val bodyText: String
        try {
            bodyText = body.string()
        } catch (exception: IOException) {
            // A body that fails while being read is reported like a transport error, as -1.
            onFailure(call, exception)
            return
        }
        responseCall.onResponseSuccess(bodyText)
    }

}

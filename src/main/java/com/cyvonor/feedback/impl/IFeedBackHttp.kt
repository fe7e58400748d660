package com.cyvonor.feedback.impl

/**
 * The HTTP client the feedback SDK posts its forms through.
 */
interface IFeedBackHttp {

    fun post(url: String, params: Map<String, String>, responseCall: ResponseCall)

    interface ResponseCall {
        fun onResponseSuccess(response: String)

        fun onResponseError(code: Int, message: String)
    }
}

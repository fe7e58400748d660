package com.yy.mobile.http

/**
 * listener with original response
 * @see ResponseListener
 */
abstract class RawResponseListener<T> : ResponseListener<T> {
    /**
     * A plain response carries no raw Response, so null is passed on.
     */
    override fun onResponse(response: T) {
        handleResponse(null, response)
    }

    abstract fun handleResponse(rawResponse: Response<T>?, response: T)
}

/*
 * Result callback for HTTP requests, giving the response text on success or an integer code on
 * failure.
 */
package tv.athena.live.beauty.core.api

interface IHttpCallback{
    fun onSuccess(response: String)
    fun onFailed(errorCode : Int)
}

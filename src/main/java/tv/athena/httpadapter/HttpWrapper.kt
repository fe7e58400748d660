/*
 * Collects the settings of one HTTP request, then either sends it in the background and reports
 * the outcome to two stored callbacks, or runs it on the calling thread and returns the response.
 * Both paths get a request from the IHttpService found through Axis, copy url, method, headers,
 * parameters and body onto it, and differ only in how they finish. The callbacks are read only
 * when a response arrives, so they are normally set along with the fields before sending.
 */
package tv.athena.httpadapter

import java.io.IOException
import tv.athena.core.axis.Axis
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.IResponse
import tv.athena.http.api.callback.ICallback

typealias OnSuccess<M> = (M) -> Unit
typealias OnError<M> = (IRequest<M>, Throwable) -> Unit

class HttpWrapper<T> {
    var url: String = ""
    var method: String = "GET"
    var headers: Map<String, String>? = null
    var httpParams: Map<String, String>? = null
    var body: Any? = null
    private var onSuccess: OnSuccess<T> = {}
    /**
     * Both defaults do nothing, so without fail any error is dropped silently.
     */
    private var onError: OnError<T> = { _, _ -> }

    /**
     * 异步请求
     * @param clazz T对应的class信息
     */
    @Throws(IOException::class)
    fun sendAsync(clazz: Class<T>) {
        // If no IHttpService is registered or it builds no request, nothing is sent and neither
        // callback ever runs.
        val request = Axis.getService(IHttpService::class.java)?.buildRequest<T>(clazz)
        request?.let {
            it.url = url
            it.method = method
            it.addHeaders(headers)
            it.addHttpParams(httpParams)
            // Body is assigned only when set, so the request keeps its own value otherwise.
            body?.let { b -> it.body = b }
            it.enqueue(object : ICallback<T> {
                override fun onResponse(response: IResponse<T>) {
                    // This return sits in an inline let and so leaves onResponse; the error below
                    // runs only for a null result, e.g. status 500 gives "statusCode :500 result
                    // is null".
                    response.result?.let { result ->
                        onSuccess(result)
                        return
                    }

                    onError(it, Exception("statusCode :${response.statusCode} result is null"))
                }

                override fun onFailure(request: IRequest<T>, t: Throwable?) {
                    // A null throwable is replaced, so the error callback always receives one.
                    onError(request, t ?: Exception("http request error "))
                }
            })
        }
    }

    /**
     * 同步请求
     * @param clazz T对应的class信息
     */
    @Throws(IOException::class)
    fun executeSync(clazz: Class<T>) :IResponse<T>?{
        val request = Axis.getService(IHttpService::class.java)?.buildRequest<T>(clazz)
        request?.let {
            it.url = url
            it.method = method
            it.addHeaders(headers)
            it.addHttpParams(httpParams)
            body?.let { b -> it.body = b }
            // This return leaves executeSync, so the null below means no service or request was
            // available.
            return it.execute()
        }

        return null
    }

    fun fail(onError: OnError<T>) {
        this.onError = onError
    }

    fun success(onSuccess: OnSuccess<T>) {
        this.onSuccess = onSuccess
    }
}

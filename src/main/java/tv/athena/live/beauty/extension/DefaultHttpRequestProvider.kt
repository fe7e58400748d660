/*
 * Every request method builds an OkHttp request, adds the given headers and passes it to enqueue,
 * which runs it on a shared client with 15-second connect and read timeouts. GET sends no body,
 * the string POST sends a JSON body (empty when null), and the map POST sends a form body. The
 * callback, when given, hears onSuccess with the body text or onFailed with a code, on OkHttp's
 * threads.
 */
package tv.athena.live.beauty.extension

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import tv.athena.live.beauty.core.api.AbsHttpRequestProvider
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.utils.LogWrapper

/**
 * The beauty SDK's HTTP requests (effect catalogue, remote config) over OkHttp. A reply other than 2xx is a
 * failure with its status code; a request that gets no reply fails with -1.
 */
class DefaultHttpRequestProvider : AbsHttpRequestProvider() {

    companion object {
        private const val TAG = "DefaultHttpRequestProvider"
        private val JSON = MediaType.parse("application/json; charset=utf-8")

        private val client: OkHttpClient by lazy {
            OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build()
        }
    }

    override fun getRequest(url: String, header: Map<String, String>?, callback: IHttpCallback?) {
        // A malformed url makes Request.Builder.url throw IllegalArgumentException here, on the
        // caller's thread, before anything is enqueued.
        enqueue(Request.Builder().url(url).headers(header).get().build(), callback)
    }

    override fun postRequest(url: String, header: Map<String, String>?, body: String?, callback: IHttpCallback?) {
        enqueue(Request.Builder().url(url).headers(header).post(RequestBody.create(JSON, body ?: "")).build(), callback)
    }

    override fun postRequest(url: String, header: Map<String, String>?, body: Map<String, String>?, callback: IHttpCallback?) {
        val form = FormBody.Builder()
        body?.forEach { (key, value) -> form.add(key, value) }
        enqueue(Request.Builder().url(url).headers(header).post(form.build()).build(), callback)
    }

    override fun isNetworkAvailable(): Boolean = true

    /**
     * Headers are added to what the builder already holds; a null map adds none.
     */
    private fun Request.Builder.headers(header: Map<String, String>?): Request.Builder {
        header?.forEach { (key, value) -> addHeader(key, value) }
        return this
    }

    private fun enqueue(request: Request, callback: IHttpCallback?) {
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                LogWrapper.error(TAG, "request ${request.url()} failed", e)
                callback?.onFailed(-1)
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (it.isSuccessful) {
                        // Reading the body can fail mid-stream; that goes to onFailure so it
                        // reports -1 like a dropped connection. A missing body counts as the empty
                        // string.
                        val body = try { it.body()?.string() ?: "" } catch (e: IOException) { onFailure(call, e); return }
                        callback?.onSuccess(body)
                    } else {
                        LogWrapper.warn(TAG, "request ${request.url()} answered ${it.code()}")
                        // Any status outside 2xx, such as 404, is passed on as the failure code.
                        callback?.onFailed(it.code())
                    }
                }
            }
        })
    }
}

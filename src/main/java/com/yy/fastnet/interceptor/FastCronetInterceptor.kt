/*
 * An OkHttp interceptor that sends requests through the shared Cronet engine instead of the rest
 * of the OkHttp chain. intercept falls back to chain.proceed when no engine exists or the request
 * asks for a WebSocket upgrade. Otherwise it copies the method, headers and body into a Cronet
 * UrlRequest and starts it. It then returns whatever CronetUrlRequestCallback.waitForDone yields.
 */
package com.yy.fastnet.interceptor

import com.yy.fastnet.NamedThreadFactory
import com.yy.fastnet.netstack.EnvVar
import java.util.concurrent.Executors
import okhttp3.Call
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import org.chromium.net.ExperimentalCronetEngine
import org.chromium.net.UploadDataProviders
import org.chromium.net.UrlRequest
import tv.athena.klog.api.KLog

internal class FastCronetInterceptor : Interceptor {

    companion object {
        private const val TAG = "FastNet-FastCronetInterceptor"
    }

    /**
     * One lazily created thread runs both the Cronet callbacks and the upload data provider for
     * every request this interceptor sends.
     */
    private val mDefaultExecutorService by lazy {
        Executors.newSingleThreadExecutor(NamedThreadFactory("CronetNetworking"))
    }

    private fun isWebSocketRequest(request: Request): Boolean {
        // This is an exact, case-sensitive match, and a missing Upgrade header gives false.
        return "websocket" == request.header("Upgrade")
    }

    private fun proceedWithCronet(cronetEngine: ExperimentalCronetEngine, request: Request, call : Call): Response {
        val cronetUrlRequestCallback = CronetUrlRequestCallback(request, call)
        val requestBuilder = buildRequest(cronetEngine, request, cronetUrlRequestCallback)
        // start hands the request to Cronet; waitForDone then returns the Response that the
        // callback builds from Cronet's events.
        requestBuilder.start()
        return cronetUrlRequestCallback.waitForDone()
    }

    fun buildRequest(cornetEngine: ExperimentalCronetEngine, request: Request, callback: UrlRequest.Callback): UrlRequest
    {
        val requestBuilder = cornetEngine.newUrlRequestBuilder(
            request.url().toString(),
            callback,
            mDefaultExecutorService
        )

        requestBuilder.setHttpMethod(request.method())
        val headers = request.headers()
        for (i in 0 until headers.size()) {
            requestBuilder.addHeader(headers.name(i), headers.value(i))
        }
        val requestBody = request.body()
        if (requestBody != null) {
            // The body's media type is added as a header because it need not appear among
            // request.headers().
            requestBody.contentType()?.let { requestBuilder.addHeader("Content-Type", it.toString()) }

            val buffer = Buffer()
            // The whole body is read into memory so that a byte-array upload provider can serve
            // it.
            requestBody.writeTo(buffer)
            requestBuilder.setUploadDataProvider(
                UploadDataProviders.create(buffer.readByteArray()),
                mDefaultExecutorService
            )
        }

        requestBuilder.setRequestFinishedListener(CronetNetworkingModule.listener)

        requestBuilder.setHasPriority(EnvVar.isRequestPriorityEnable)
        val host = request.url().url().host
        requestBuilder.setPriority(EnvVar.getPriority(host))
        // A value of -1 leaves Cronet's own retry setting untouched; any other value, including 0,
        // is applied.
        if (EnvVar.getRetryCount() != -1) {
            requestBuilder.setRetryCnt(EnvVar.getRetryCount())
        }
        return requestBuilder.build()
    }


    override fun intercept(chain: Interceptor.Chain): Response {
        // Without an engine, OkHttp handles the call unchanged.
        if (CronetNetworkingModule.cronetEngine == null) {
            return chain.proceed(chain.request())
        }
        KLog.info(TAG, "intercept url ${chain.request().url()}")

        // The WebSocket check reads the call's original request, while the Cronet request is built
        // from chain.request(), which earlier interceptors may have changed.
        val request = chain.call().request()
        var useCronet = !isWebSocketRequest(request)
        if (!useCronet) {
            KLog.info(TAG, "url ${request.url()} is websocket, would not proceedWithCronet")
        }

        // The engine is read again here because releaseEngine can clear it after the check above.
        val cronetEngine = CronetNetworkingModule.cronetEngine
        return if (cronetEngine != null && useCronet) {
            // 使用 Cronet
            proceedWithCronet(cronetEngine, chain.request(), chain.call())
        } else {
            // 不使用 CorNet
            chain.proceed(chain.request())
        }
    }
}

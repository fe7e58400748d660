/*
 * Adds headers and shared query parameters to each request passing through this OkHttp
 * interceptor. intercept first copies every header pair from the shared rnBaseNetwork, passing
 * both name and value through its buildUrl. It then decides whether to add query parameters. URLs
 * accepted by OKRequestProcessorPassVerify, and URLs carrying addCommonParam=-1, go out with
 * headers only. All other URLs also get the parameters from CommonParamUtil appended by
 * addCommonParam.
 */
package com.duowan.companion.reactnative.okhttp

import com.yy.mobile.http.utils.OKRequestProcessorPassVerify
import com.yy.mobile.util.log.MLog
import com.garvato.core.utils.CommonParamUtil
import java.util.Objects
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class RnCommonParametersInterceptor : Interceptor {

    companion object {
        private const val TAG = "RnCommonParametersInterceptor"
        val rnBaseNetwork: RnBaseNetwork = RnBaseNetwork()
    }

    /**
     * Parameters already in the URL keep their value: a key that buildCommonParams also returns is
     * skipped, and a null common value is sent as an empty string. If an exception occurs, the
     * parameters added before it are still kept in the built URL.
     */
    private fun addCommonParam(builder: Request.Builder, request: Request): Request.Builder {
        val urlBuilder = request.url().newBuilder()
        try {
            val queryParams = request.url().queryParameterNames() ?: LinkedHashSet<String>()
            for (pair in CommonParamUtil.buildCommonParams().stringParams.toList()) {
                val key = pair.first
                if (queryParams.contains(key)) continue

                val value: String = pair.second ?: ""
                urlBuilder.addQueryParameter(key, value)
            }
        } catch (t: Throwable) {
            MLog.logExceptionError(TAG, t)
        }

        builder.url(urlBuilder.build())
        return builder
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        try {
            for (key in rnBaseNetwork.getHeaders().keys) {
                builder.addHeader(rnBaseNetwork.buildUrl(key), rnBaseNetwork.buildUrl(rnBaseNetwork.getHeaders()[key]))
            }
        } catch (t: Throwable) {
            MLog.logExceptionError(TAG, t)
        }
        if (OKRequestProcessorPassVerify.shouldPassVerify(request.url())) {
            if (MLog.isDebuggable()) Objects.toString(request.url())
            return chain.proceed(builder.build())
        }

        val addCommonParam = request.url().queryParameter("addCommonParam")
        // A missing addCommonParam yields null, which does not equal -1, so the common parameters
        // are added.
        if (addCommonParam.equals("-1")) {
            MLog.logInfo(TAG, "no need addCommonParam, url: ${request.url()}")
            return chain.proceed(builder.build())
        }

        val newRequest = addCommonParam(builder, request).build()
        Objects.toString(newRequest.url())
        return chain.proceed(newRequest)
    }

}

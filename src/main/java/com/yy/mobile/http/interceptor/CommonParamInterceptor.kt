/*
 * Stamps each outgoing request with a trace id header, app and device headers, an optional group
 * id and a ticket query parameter before passing it on. intercept threads one builder through
 * three steps in a fixed order, and each step reads the caller's original request, not what
 * earlier steps added. Device fields are filled lazily from platform utilities on first read and
 * cached in the instance. The group id lives in the companion, so it is shared by all instances
 * and read on every call.
 */
package com.yy.mobile.http.interceptor

import android.os.Build
import com.yy.mobile.baseapi.AppId
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.http.RequestManager
import com.yy.mobile.http.traceid.TraceIdFetch
import com.yy.mobile.util.AppMetaDataUtil
import com.yy.mobile.util.IdentifyIdUtils
import com.yy.mobile.util.MiscUtils
import com.yy.mobile.util.NetworkUtils
import com.yy.mobile.util.TelephonyUtils
import com.yy.mobile.util.VersionUtil
import com.yy.mobile.util.log.MLog
import com.yy.torlenor.YYAuthSDK
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.util.HashMap

class CommonParamInterceptor : Interceptor {
    companion object {
        const val TAG = "HeaderInterceptor"
        /**
         * Shared across instances; when non-null it is sent as g_gid unless the incoming request
         * already carries that header.
         */
        var currentGroupId: Long? = null

        /**
         * Maps NetworkUtils' type code 1 to 2 and every other code to 1; for example, code 1 gives
         * netType 2 and code 3 gives 1.
         */
        fun getNetType(): Int {
            if (NetworkUtils.getNetworkType(BasicConfig.getInstance().appContext) == 1) {
                return 2
            }
            return 1
        }

        /**
         * Operator names other than the three listed all fall to 4, so unknown and missing
         * operators share one value.
         */
        fun getIspType(): Int {
            return when (NetworkUtils.getOperator(BasicConfig.getInstance().appContext)) {
                "CTL" -> 3
                "UNICOM" -> 2
                "CMCC" -> 1
                else -> 4
            }
        }
    }

    var uid: String = ""
        private set

    /**
     * Each lazy getter below retries its lookup while the cached value is empty, so a source that
     * returns an empty string is queried again on every read.
     */
    var channel: String = ""
        get() {
            if (field.isEmpty()) {
                field = AppMetaDataUtil.getChannelID(BasicConfig.getInstance().appContext)
            }
            return field
        }
        private set
    var appVersion: String = ""
        get() {
            if (field.isEmpty()) {
                field = VersionUtil.getLocalVer(BasicConfig.getInstance().appContext)
                    .versionNameWithoutSnapshot
            }
            return field
        }
        private set
    var mac: String = ""
        get() {
            if (field.isEmpty()) {
                field = NetworkUtils.getMac(BasicConfig.getInstance().appContext)
            }
            return field
        }
        private set
    var androidId: String = ""
        get() {
            if (field.isEmpty()) {
                field = IdentifyIdUtils.getAndroidId()
            }
            return field
        }
        private set
    var model: String = ""
        get() {
            if (field.isEmpty()) {
                field = Build.MODEL
            }
            return field
        }
        private set
    var appName: String = ""
        get() {
            if (field.isEmpty()) {
                field = "yyhdand"
            }
            return field
        }
        private set
    var osVersion: String = ""
        get() {
            if (field.isEmpty()) {
                field = Build.VERSION.RELEASE
            }
            return field
        }
        private set
    var os: String = ""
        get() {
            if (field.isEmpty()) {
                field = "android"
            }
            return field
        }
        private set
    var imei: String = ""
        get() {
            if (field.isEmpty()) {
                field = TelephonyUtils.getDeviceIdSafe(BasicConfig.getInstance().appContext)
            }
            return field
        }
        private set

    /**
     * Uses the id from RequestManager's generator when one is installed, otherwise the locally
     * created id; header() replaces any x-traceid the caller already set.
     */
    private fun addTraceIdHeaders(requestBuilder: Request.Builder, originRequest: Request): Request.Builder {
        var traceId = TraceIdFetch.createTraceId()
        RequestManager.instance.getTraceIdGenerator()?.let {
            traceId = it.getTraceId()
        }
        requestBuilder.header("x-traceid", traceId)
        MLog.logInfo(TAG, "x-traceid: $traceId, originUril:${originRequest.url()}")
        return requestBuilder
    }

    /**
     * addHeader appends rather than replaces, so a request that already has one of these header
     * names carries both values; only g_gid is checked against the original request first.
     */
    private fun addCommunityHeaders(requestBuilder: Request.Builder, originRequest: Request): Request.Builder {
        currentGroupId?.let {
            if (originRequest.header("g_gid") == null) {
                requestBuilder.addHeader("g_gid", it.toString())
            }
        }

        getHeaderCommonParams().entries.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }

        return requestBuilder
    }

    /**
     * Each key is removed before it is added so the URL ends with exactly one value per common
     * parameter, overriding any the caller supplied; a null map value becomes an empty string.
     */
    private fun addCommonParam(requestBuilder: Request.Builder, originRequest: Request):Request.Builder {
        val url = originRequest.url().newBuilder()
        val commonParamsMap = getCommonParamsMap()
        MLog.logInfo(TAG, "addCommonParam: ${commonParamsMap.keys}")
        commonParamsMap.keys.forEach {
            url.removeAllQueryParameters(it)
            url.addQueryParameter(it, commonParamsMap[it] ?: "")
        }
        requestBuilder.url(url.build())
        return requestBuilder
    }

    /**
     * Builds a fresh map on each call, so the token is read from the auth SDK per request rather
     * than cached here.
     */
    fun getCommonParamsMap(): Map<String, String> {
        val result = HashMap<String, String>()
        val token = YYAuthSDK.INSTANCE.accessToken
        result["ticket"] = token
        MiscUtils.removePrivacyFromMap(result)
        return result
    }

    /**
     * Some entries go through MiscUtils.encodeValue while others are sent raw; version and
     * appVersion carry the same value, as do channel and market.
     */
    fun getHeaderCommonParams(): Map<String, String> {
        val result = HashMap<String, String>()
        result["yv"] = "1"
        result["y12"] = MiscUtils.encodeValue(os)
        result["os"] = os
        result["osVersion"] = osVersion
        result["version"] = appVersion
        result["appName"] = appName
        result["appVersion"] = appVersion
        result["y11"] = MiscUtils.encodeValue(model)
        result["channel"] = channel
        result["market"] = channel
        result["y0"] = MiscUtils.encodeValue(imei)
        result["y1"] = MiscUtils.encodeValue(mac)
        result["uid"] = uid
        result["y20"] = MiscUtils.encodeValue(androidId)
        result["ispType"] = getIspType().toString()
        result["netType"] = getNetType().toString()
        result["hdid"] = MiscUtils.getHdid()
        result["appid"] = AppId.getAppToken()
        MiscUtils.removePrivacyFromMap(result)

        return result
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest = chain.request()
        var requestBuilder = originRequest.newBuilder()
        // Each step returns the same builder, so the final build holds the trace header, the
        // common headers and the rewritten URL together.
        requestBuilder = addTraceIdHeaders(requestBuilder, originRequest)
        requestBuilder = addCommunityHeaders(requestBuilder, originRequest)
        requestBuilder = addCommonParam(requestBuilder, originRequest)

        return chain.proceed(requestBuilder.build())
    }
}

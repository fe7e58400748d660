/*
 * Fetches style makeup effects from a filter server over HTTP and publishes them through a shared
 * StateFlow. getStyleUpData runs fetchFilterData, which records version and hdid in commonParams,
 * builds the query URL and awaits fetchWithTimeout. That wraps sendRequest, which turns an OkHttp
 * callback into a suspending call and parses the body into effect groups. On success, the group
 * with bid "stylemakeup" is mapped to OutBoundServerEffect items and emitted into styleUpFlow. The
 * flow is returned only after the fetch ends, so callers see either the new value or, after a
 * failure, whatever it held before.
 */
package tv.athena.live.beauty.tool.impl

import android.os.Build
import android.util.Log
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.OutBoundServerEffect
import tv.athena.live.beauty.core.api.channel.AbsChannelConfig
import tv.athena.live.beauty.core.api.channel.YYChannelConfig
import tv.athena.live.beauty.core.bean.OvoData
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.tool.IBeautyExtendService
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.resolveHostUrl
import tv.athena.live.utils.ALog

@ServiceRegister(serviceInterface = IBeautyExtendService::class)
class BeautyExtendServiceImpl : IBeautyExtendService {
    private val logTag = "BeautyExtendServiceImpl"
    /**
     * Starts as null and changes only when a fetch succeeds and finds a stylemakeup group; as a
     * StateFlow, it does not notify collectors again when the emitted list equals the current
     * value.
     */
    val styleUpFlow = MutableStateFlow<List<OutBoundServerEffect>?>(null)

    private var httpClient: OkHttpClient? = null
    /**
     * Query parameters sent with every request; init fills the fixed entries and each fetch
     * overwrites version and hdid, so overlapping fetches share the latest values.
     */
    val commonParams = ConcurrentHashMap<String, String>()

    init {
        commonParams["os"] = "2"
        commonParams["appid"] = "YOUR_APP_ID"
        commonParams["model"] = Build.MODEL
        commonParams["brand"] = Build.BRAND.toString()
        commonParams["sdkVersion"] = "1.0.0"

        // OkHttp allows 3 seconds for each connect, read and write phase, while fetchWithTimeout
        // caps the whole request at 5 seconds.
        httpClient = OkHttpClient.Builder()
            .connectTimeout(3, TimeUnit.SECONDS)
            .readTimeout(3, TimeUnit.SECONDS)
            .writeTimeout(3, TimeUnit.SECONDS)
            .build()
    }

    private suspend fun fetchFilterData(env: BeautyEnv, clientVersion: String, hdid: String) {
        commonParams["version"] = clientVersion
        commonParams["hdid"] = hdid

        val channel: AbsChannelConfig = YYChannelConfig()
        // TEST and PRODUCT resolve their host through the channel config; any other environment
        // falls back to the channel's product host.
        val hostUrl = when (env) {
            is BeautyEnv.TEST -> channel.resolveHostUrl(env)
            is BeautyEnv.PRODUCT -> channel.resolveHostUrl(env)
            else -> channel.productHost
        }
        var urlParams = ""
        // Each entry becomes key=value followed by &, so two entries a=1 and b=2 yield "a=1&b=2&";
        // their order follows the map's iteration.
        synchronized(commonParams) {
            commonParams.forEach {
                urlParams += "${it.key}=${it.value}&"
            }
        }
        val url = "$hostUrl/filter/common?$urlParams"


        val header = LinkedHashMap<String, String>().apply {
            put("hostname", "YOUR_HOSTNAME")
        }
        val realResult = fetchWithTimeout(url, header)

        // Any failure, including a timeout, is only logged, and styleUpFlow keeps its previous
        // value.
        if (realResult !is Result.Success) {
            LogWrapper.info(logTag, "fetchFilterData: failed")
        } else {
            LogWrapper.info(logTag, "fetchFilterData: from net finish, value=$realResult")
            // A null list, or no group whose bid is "stylemakeup", ends the fetch without
            // emitting.
            realResult.value?.firstOrNull { it.bid == "stylemakeup" }?.let { emoticon ->
                LogWrapper.info(
                    logTag,
                    "getStyleMakeupEffectList: filter->[bid == 'stylemakeup'], value=${emoticon.toSimpleString()}"
                )

                // 转化为OutBoundServerEffect  返回出去
                val stypeList = mutableListOf<OutBoundServerEffect>()
                // The list keeps the emoticonsList order.
                for (i in emoticon.emoticonsList) {
                    stypeList.add(
                        OutBoundServerEffect(id = i.id,
                            thumb = i.thumb,
                            selectedThumb = i.selectedThumb,
                            name = i.name,
                            normalThumb = i.normalThumb)
                    )
                }
                LogWrapper.info(logTag, "getStyleMakeupEffectList success $stypeList")
                // On a MutableStateFlow, tryEmit sets the value directly without suspending.
                styleUpFlow.tryEmit(stypeList)
            }

        }

    }

    private suspend fun sendRequest(
        url: String,
        header: Map<String, String>
    ): Result<List<EffectGroup>?> {
        // Suspends until the enqueued call reports back; the callback runs on an OkHttp thread and
        // resumes the coroutine with either a Success or a Failure.
        return suspendCancellableCoroutine { cnt ->
            val requestBuilder = Request.Builder().url(url)
            header.forEach {
                requestBuilder.addHeader(it.key, it.value)
            }
            val request = requestBuilder.build()
            val call = httpClient?.newCall(request)
            call?.enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    ALog.info(logTag, "onFailure: $call, ${e.message}")
                    // Network errors map to a Failure with code -1.
                    cnt.resume(Result.Failure(-1))
                }

                override fun onResponse(call: Call, response: Response) {
                    try {
                        LogWrapper.info(logTag, "getRequest.onSuccess: result=$response")
                        // A missing body reaches the parser as the text "error"; any exception
                        // from reading or parsing is caught and returned as a Failure carrying the
                        // throwable.
                        val data = GsonUtil.fromJson(response.body()?.string() ?: "error",
                            OvoData::class.java)
                        // The parsed data field may be null, which fetchFilterData treats as no
                        // effects.
                        cnt.resume(Result.Success(data.data))
                    } catch (e: Exception) {
                        cnt.resume(Result.Failure(throwable = e))
                        LogWrapper.error(logTag,
                            "getRequest.onSuccess: parse error=${Log.getStackTraceString(e)}")
                    }
                }
            })
        }

    }

    private suspend fun fetchWithTimeout(
        url: String,
        header: Map<String, String>
    ): Result<List<EffectGroup>?> {
        val startTime = System.currentTimeMillis()
        // Returns null when the 5 second limit passes before sendRequest resumes, and that null
        // becomes a Failure with the message TIMEOUT.
        val result = withTimeoutOrNull(5 * 1000L) {
            sendRequest(url, header)
        }
        if (result == null) {
            LogWrapper.warn(logTag,
                "handleResult: startTime=$startTime, request timeout! url=$url, header=$header")
            return Result.Failure(errorMessage = "TIMEOUT")
        }
        return result
    }


    /**
     * Waits for the fetch to finish, then returns the same styleUpFlow instance on every call.
     */
    override suspend fun getStyleUpData(env: BeautyEnv, clientVersion: String, hdid: String)
    : StateFlow<List<OutBoundServerEffect>?>? {
        fetchFilterData(env, clientVersion, hdid)
        return styleUpFlow
    }

}

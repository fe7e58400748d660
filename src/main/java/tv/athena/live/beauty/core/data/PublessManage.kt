/*
 * Fetches the remote beauty config with an HTTP POST and exposes the result as a suspending call.
 * The constructor fills a fixed body once with the business code, version, mode, client version,
 * device model, OS version, network type and carrier. Each fetch then sets per-request headers:
 * uid, beauty mode name, hdid and a fresh trace id. It posts to a URL that depends on the
 * environment, through the host's httpRequestProvider, and suspends until the callback resumes
 * with either the "configs" string or a failure code.
 */
package tv.athena.live.beauty.core.data

import android.os.Build
import java.util.UUID
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import org.json.JSONObject
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.BeautyNetworkUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getPublessBaseUrlOrDefault
import tv.athena.live.beauty.utils.safeContextWrapper

internal class PublessManage(
    private val liveBeautyConfig: ILiveBeautyConfig,
    private val loginService: ILoginService
) {
    /**
     * Built once in init, so network type and carrier reflect construction time, not the time of
     * each request.
     */
    private val postBody = HashMap<String, String>()
    private var configs: String? = null
    /**
     * Kept across calls; each fetch overwrites the same four keys.
     */
    private var headers: HashMap<String, String> = HashMap()

    companion object {
        private const val TAG = "PublessManage"

        private const val testHost = "http://config-test.example"
        private const val productHost = "http://config.example"

        private const val bssCode = "live-beauty"
        private const val bssVersion = "0"
        private const val bssMode = "all"
        private const val clientName = "android" // 非动态参数
    }

    init {
        postBody["bssCode"] = bssCode
        postBody["bssVersion"] = bssVersion
        postBody["bssMode"] = bssMode
        postBody["version"] = liveBeautyConfig.clientVersion
        postBody["client"] = clientName
        postBody["model"] = Build.MODEL
        postBody["osVersion"] = Build.VERSION.RELEASE
        postBody["net"] = BeautyNetworkUtil.getNetworkTypeName(safeContextWrapper.getContext())
        postBody["isp"] = BeautyNetworkUtil.getChinaOperator(safeContextWrapper.getContext())
    }

    private fun buildConfigUrl(): String {
        // The environment may override the base host; otherwise the matching built-in host is
        // used, and "/configs/mob" is appended in both cases.
        val url = when (val env = liveBeautyConfig.env) {
            is BeautyEnv.PRODUCT -> env.getPublessBaseUrlOrDefault(productHost) + "/configs/mob"
            is BeautyEnv.TEST -> env.getPublessBaseUrlOrDefault(testHost) + "/configs/mob"
        }
        return url
    }

    // x-traceid格式：UUID-timestamp
    private fun generateTraceId(): String {
        // A random UUID, a dash, then epoch milliseconds, so each request gets its own id.
        return UUID.randomUUID().toString() + "-" + System.currentTimeMillis()
    }

    private fun getBeautyModeName(liveBeautyConfig: ILiveBeautyConfig): String {
        return liveBeautyConfig.beautyMode.toString()
    }

    // 直接返回配置
    suspend fun fetchPublessConfig(
        liveBeautyConfig: ILiveBeautyConfig,
    ): Result<String> = suspendCancellableCoroutine { cont ->
        headers["uid"] = loginService.getUid().toString()
        // The hostId header carries the beauty mode's string form.
        headers["hostId"] = getBeautyModeName(liveBeautyConfig)
        headers["hdid"] = liveBeautyConfig.hdid
        headers["x-traceid"] = generateTraceId()

        LogWrapper.info(TAG, "fetchPublessConfig: url=${buildConfigUrl()}, header=$headers, postBody=$postBody")
        // The coroutine stays suspended until one callback resumes it; if it is cancelled first,
        // the later resume is ignored by the cancellable continuation.
        liveBeautyConfig.httpRequestProvider.postRequest(buildConfigUrl(), headers, postBody, object : IHttpCallback {
            override fun onSuccess(response: String) {
                LogWrapper.info(TAG, "fetchPublessConfig: onSuccess, $response")
                try {
                    val responseJson = JSONObject(response)
                    // A missing "result" field gives -1, so only an explicit 0 counts as success.
                    val responseCode = responseJson.optInt("result", -1)
                    if (responseCode == 0) {
                        // optString returns an empty string when "configs" is absent, so a success
                        // can carry an empty config.
                        val data = responseJson.optString("configs")
                        configs = data
                        cont.resume(Result.Success<String>(configs!!))
                    } else {
                        cont.resume(Result.Failure(responseCode, "getPublessConfig onSuccess but responseCode != 0", null))
                    }
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "fetchPublessConfig: parseConfig error, " + e.message)
                    // Unparsable JSON reports -1, the same code as a missing result field.
                    cont.resume(Result.Failure(-1, "getPublessConfig onSuccess but parseConfig error", null))
                }
            }

            override fun onFailed(code: Int) {
                LogWrapper.error(TAG, "fetchPublessConfig: onFailed, code=$code")
                // A transport failure passes the host's error code through unchanged.
                cont.resume(Result.Failure(code, "getPublessConfig onFailed", null))
            }
        })
    }
}

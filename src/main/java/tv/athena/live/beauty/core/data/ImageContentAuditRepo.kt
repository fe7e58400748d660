/*
 * Connects to a picture-audit HTTP service and a live-room unicast that pushes picture-audit
 * results. At construction it launches a coroutine in the given scope that registers a callback
 * with liveRoomInfoApi and copies each PictureAuditUnicast into pictureAuditFlow; when that
 * coroutine ends, it unregisters with the stored key. Each suspend method builds a URL from the
 * environment's host plus the auth ticket, posts through liveBeautyConfig.httpRequestProvider, and
 * resumes the caller with a result object. HTTP failures and unparsable JSON become results with
 * code -1 instead of exceptions.
 */
package tv.athena.live.beauty.core.data

import androidx.annotation.Keep
import com.yy.lpfm2.clientproto.nano.Lpfm2ClientLiveinfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.innovation.adapter.BroadcastCallback
import tv.athena.live.beauty.innovation.adapter.JsonUtils
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 图片审核数据仓库
 */
class ImageContentAuditRepo(
    private val scope: CoroutineScope,
    private val liveBeautyConfig: ILiveBeautyConfig,
    private val liveRoomInfoApi: ILiveRoomInfoApi?
) {

    /**
     * Registration key from liveRoomInfoApi, set inside the launched coroutine; stays null if
     * liveRoomInfoApi is null or returned no key, and then nothing is unregistered on completion.
     */
    private var registerKey: String? = null

    /**
     * Latest unicast from the server, starting at null; as a StateFlow it keeps only the newest
     * value, and an equal consecutive value does not re-emit.
     */
    val pictureAuditFlow = MutableStateFlow<Lpfm2ClientLiveinfo.PictureAuditUnicast?>(null)

    init {
        // Registration starts at construction, so the subscription lives as long as the launched
        // job in scope, not until release().
        setupPictureAuditUnitcast()
    }

    /**
     * A getter that is re-evaluated on every access, so a change to liveBeautyConfig.env applies
     * to the next request; the when has no else, so it covers BeautyEnv's PRODUCT and TEST cases
     * only.
     */
    private val batchQueryUrl: String
        get() = when(liveBeautyConfig.env) {
            is BeautyEnv.PRODUCT -> "$PRODUCT_HOST$BATCH_QUERY_PATH"
            is BeautyEnv.TEST -> "$TEST_HOST$BATCH_QUERY_PATH"
        }

    private val sendAuditUrl: String
        get() = when(liveBeautyConfig.env) {
            is BeautyEnv.PRODUCT -> "$PRODUCT_HOST$SEND_AUDIT_PATH"
            is BeautyEnv.TEST -> "$TEST_HOST$SEND_AUDIT_PATH"
        }

    private val switchUrl: String
        get() = when(liveBeautyConfig.env) {
            is BeautyEnv.PRODUCT -> "$PRODUCT_HOST$SWITCH_PATH"
            is BeautyEnv.TEST -> "$TEST_HOST$SWITCH_PATH"
        }

    private fun setupPictureAuditUnitcast() {
        scope.launch {
            // Local bridge from the callback into the coroutine: the callback only assigns a
            // value, and the collect below forwards it to the public flow.
            val flow = MutableStateFlow<Lpfm2ClientLiveinfo.PictureAuditUnicast?>(null)
            val key = liveRoomInfoApi?.registerPictureAuditUnitcast(object : BroadcastCallback<Lpfm2ClientLiveinfo.PictureAuditUnicast> {
                override fun onSuccess(successBody: SuccessBody<Lpfm2ClientLiveinfo.PictureAuditUnicast>) {
                    flow.value = successBody.rsp
                }
            })

            if (key != null) {
                registerKey = key
                LogWrapper.info(LOG_TAG, "registerPictureAuditUnitcast: key=$key")
            } else {
                LogWrapper.error(LOG_TAG, "registerPictureAuditUnitcast: ignore")
            }

            // Collecting a StateFlow never finishes normally, so the coroutine stays suspended
            // here until scope is cancelled; this also forwards the initial null.
            flow
            .collect {
                pictureAuditFlow.value = it
            }
        }.invokeOnCompletion {
            // Runs when the launched job completes, which for the endless collect means
            // cancellation or failure; only then is the broadcast unregistered.
            LogWrapper.info(LOG_TAG, "unRegisterLiveRoomInfoBroadcast: key=$registerKey")
            registerKey?.let {
                liveRoomInfoApi?.unRegisterLiveRoomInfoBroadcast(it)
            }
        }
    }

    fun release() {
    }

    /**
     * 查询内容审核开关状态。
     */
    suspend fun queryAudioSwitchStatus(): Boolean {
        // Suspends the caller until one of the HTTP callbacks fires; the result is delivered
        // through ContinuationHolder, and resumption is skipped when its continuation is null.
        return suspendCancellableCoroutine { cont ->
            val continuation = ContinuationHolder(cont)

            val deliverResult = fun(auditOpen: Boolean, message: String?, oriJson: String) {
                LogWrapper.i(LOG_TAG, "queryAudioSwitchStatus: auditOpen=$auditOpen, msg=$message, $oriJson")

                continuation.continuation?.resumeWith(Result.success(auditOpen))
            }

            // The ticket goes in the query string and the body is a map with appid set to
            // serviceType, or an empty string when serviceType is null.
            liveBeautyConfig.httpRequestProvider.postRequest(
                "$switchUrl?ticket=${liveBeautyConfig.authWebToken}",
                null,
                hashMapOf("appid" to (liveBeautyConfig.serviceType ?: "")),
                object : IHttpCallback {
                    // A failed request is reported as the switch being closed.
                    override fun onFailed(errorCode: Int) {
                        deliverResult(false, "onFailed($errorCode)", "")
                    }

                    override fun onSuccess(response: String) {
                        val result = JsonUtils.fromJsonString<AuditSwitchResult>(response, AuditSwitchResult::class.java)
                            ?: AuditSwitchResult(-1, "json解析失败: $response", null)

                        // True only when data is present and auditOpen is exactly true; for
                        // example, a failed parse (code -1, data null) or
                        // {"data":{"auditOpen":null}} both yield false.
                        deliverResult(result.data?.auditOpen == true, result.message, response)
                    }
                }
            )
        }
    }

    /**
     * 图片审核状态批量查询。
     *
     * @param serialsList 查询列表
     */
    suspend fun queryAuditStatus(serialsList: List<String>): AuditQueryResult {
        return suspendCancellableCoroutine { cont ->
            val continuation = ContinuationHolder(cont)

            val deliverResult = fun(result: AuditQueryResult) {
                LogWrapper.info(LOG_TAG, "queryAuditStatus: result=$result")

                continuation.continuation?.resumeWith(Result.success(result))
            }

            val url = "$batchQueryUrl?ticket=${liveBeautyConfig.authWebToken}"

            // Serialised as {"serials":[...]}; an empty list is still sent as an empty array.
            val postBody = JsonUtils.toJson(AuditQueryReq(serialsList))

            LogWrapper.info(LOG_TAG, "queryAuditStatus: url=$url, postBody=$postBody")

            liveBeautyConfig.httpRequestProvider.postRequest(
                url,
                null,
                postBody,
                object : IHttpCallback {
                    override fun onFailed(errorCode: Int) {
                        // Failure results carry no data, so callers must check code or data before
                        // reading auditResults.
                        deliverResult(AuditQueryResult(-1, "接口请求失败, errorCode=$errorCode"))
                    }

                    override fun onSuccess(response: String) {
                        // If parsing fails, the raw response is kept in message so the log shows
                        // what the server returned.
                        val result = JsonUtils.fromJsonString<AuditQueryResult>(response, AuditQueryResult::class.java)
                            ?: AuditQueryResult(-1, "json解析失败: $response", null)

                        deliverResult(result)
                    }
                }
            )
        }
    }

    /**
     * 提交图片审核。
     *
     * @param auditImageUrl 待审核的图片地址
     */
    suspend fun submitImage(auditImageUrl: String): AuditSubmitResult {
        return suspendCancellableCoroutine { cont ->
            val continuation = ContinuationHolder(cont)

            val deliverResult = fun(result: AuditSubmitResult, oriJson: String?) {
                LogWrapper.info(LOG_TAG, "submitImage: result=$result, oriJson=$oriJson")

                continuation.continuation?.resumeWith(Result.success(result))
            }

            val url = "$sendAuditUrl?ticket=${liveBeautyConfig.authWebToken}"

            // picType and sid are fixed string values sent with every submission; only picUrl
            // varies per call.
            val postBody = hashMapOf(
                "appid" to (liveBeautyConfig.serviceType ?: ""),
                "picUrl" to auditImageUrl,
                "picType" to "6",
                "sid" to "0"
            )

            LogWrapper.info(LOG_TAG, "submitImage: url=$url, postBody=$postBody")

            liveBeautyConfig.httpRequestProvider.postRequest(
                url,
                null,
                postBody,
                object : IHttpCallback {
                    override fun onFailed(errorCode: Int) {
                        // oriJson is null on failure because there is no response text to log.
                        deliverResult(AuditSubmitResult(-1, "接口请求失败, errorCode=$errorCode"), null)
                    }

                    override fun onSuccess(response: String) {
                        val result = JsonUtils.fromJsonString<AuditSubmitResult>(response, AuditSubmitResult::class.java)
                            ?: AuditSubmitResult(-1, "json解析失败: $response", null)

                        deliverResult(result, response)
                    }
                }
            )
        }
    }

    @Keep
    data class AuditSubmitResult(
        val code: Int?,
        val message: String?,
        var data: Data? = null
    ) {
        /**
         * serail is the field read from the submit response's data object; it is null if the key
         * is absent.
         */
        @Keep
        data class Data(
            var serail: String?
        )
    }

    /**
     * Request body for the batch query; the list is passed through unchanged.
     */
    @Keep
    data class AuditQueryReq(
        val serials: List<String>
    )

    @Keep
    data class AuditSwitchResult(
        val code: Int?,
        val message: String?,
        val data: Data?
    ) {
        @Keep
        data class Data(
            var auditOpen: Boolean?
        )
    }

    @Keep
    data class AuditQueryResult(
        val code: Int?,
        val message: String?,
        val data: Data? = null
    ) {
        /**
         * Both fields are nullable, so an empty or partial data object still parses.
         */
        @Keep
        data class Data(
            val nextIntervalBySecond: Long?,
            val auditResults: List<Item>?,
        )

        @Keep
        data class Item(
            var serial: String?,
            var status: Int?,
        )
    }

    companion object {

        private const val LOG_TAG = "ImageContentAuditRepo"

        /**
         * The production host uses https and the test host uses plain http; the env getters choose
         * between them per request.
         */
        private const val PRODUCT_HOST = "https://audit-service.example"
        private const val TEST_HOST = "http://audit-service-test.example"

        // 提交图片审核
        private const val SEND_AUDIT_PATH = "/pictureAudit/sendPictureAudit"

        /**
         * The only endpoint here posted with a JSON string body; the submit and switch endpoints
         * are given maps instead.
         */
        private const val BATCH_QUERY_PATH = "/pictureAudit/bathAuditQuery"

        // 查询内容审核开关
        private const val SWITCH_PATH = "/pictureAudit/getContentAuditSwitch"
    }
}

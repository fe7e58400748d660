/*
 * Fetches beauty effect groups and notice resources, trying the OVO service API (looked up through
 * Axis) first when the config allows it and falling back to an HTTP GET built from a shared
 * query-parameter map. The public fetch methods first write the current login uid into that map
 * under its lock. They then go through fetchEffectList or fetchEffectListMulti, which call
 * requestEffectWithSvc and, on failure or when the service path is disabled, build a URL and call
 * httpFetch. httpFetch adds a timeout and reports the elapsed time and result code. Callback APIs
 * are turned into suspend calls with suspendCancellableCoroutine, and each callback path resumes
 * the continuation once. Every write to or iteration over params is synchronized on the map
 * itself.
 */
package tv.athena.live.beauty.core.data.impl

import android.os.Build
import android.util.Log

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.MultiTypeReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.MultiTypeResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.QueryNoticeResourceReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.QueryNoticeResourceResp
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.SelectCommonReq
import com.yy.ovo.web.bo.pb.nano.Lpfm2Ovo.SelectCommonResp

import java.util.concurrent.ConcurrentHashMap

import kotlin.coroutines.resume

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

import tv.athena.core.axis.Axis
import tv.athena.live.beauty.core.getOfflineDataFailure
import tv.athena.live.beauty.core.api.IHttpCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.bean.OvoData
import tv.athena.live.beauty.core.bean.Result.Failure
import tv.athena.live.beauty.core.bean.Result.Success
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.data.inter.IOvoEffectRemoteRequest
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeData
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.NoticeResource
import tv.athena.live.beauty.innovation.adapter.FailureBody
import tv.athena.live.beauty.innovation.adapter.PbCallback
import tv.athena.live.beauty.innovation.adapter.SuccessBody
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.appendLocale
import tv.athena.live.beauty.utils.otherInfoOrNull
import tv.athena.live.beauty.utils.reportCode
import tv.athena.live.beauty.utils.resolveHostUrl
import tv.athena.live.beauty.utils.resultCode

/**
 * 美颜OVO表情数据远程请求
 *
 * 优先通过ovo的svc拉取, 失败后回退到http拉取
 */
abstract class AbsOvoEffectRemoteRequest(
    val liveBeautyConfig: ILiveBeautyConfig,
    val loginService: ILoginService,
    val channelConfig: IChannelConfig,
    val publessConfigManager: PublessConfigManager
) : IOvoEffectRemoteRequest {
    /**
     * 拉取结果上报使用的地址
     */
    private val reportUrl: String = liveBeautyConfig.hostName + "/android/live/beauty/ovo"

    /**
     * 发送http请求
     */
    private suspend fun requestHttp(url: String, header: Map<String, String>): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        // In offline data mode no request is made, and the failure from getOfflineDataFailure is
        // returned instead.
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            LogWrapper.warn(
                TAG, "[getRequest] url:$url, header:$header, isBeautyDataOfflineMode, ignore!"
            )
            return getOfflineDataFailure()
        }

        // No cancellation handler is registered, so when httpFetch's timeout cancels this
        // coroutine the provider's request keeps running. A later resume on the cancelled
        // continuation is ignored by kotlinx.coroutines.
        return suspendCancellableCoroutine {
            liveBeautyConfig.httpRequestProvider.getRequest(url, header, object : IHttpCallback {
                override fun onFailed(errorCode: Int) {
                    LogWrapper.error(TAG, "getRequest.onFailed=$errorCode")
                    it.resume(Failure(errorCode))
                }

                override fun onSuccess(response: String) {
                    try {
                        // The body is parsed as OvoData and only its data list is passed on, so a
                        // response without data gives Success(null) rather than a failure.
                        LogWrapper.info(TAG, "getRequest.onSuccess: result=$response")
                        it.resume(
                            Success(
                                GsonUtil.fromJson(
                                    response,
                                    OvoData::class.java
                                ).data
                            )
                        )
                    } catch (e: Exception) {
                        // Any parse exception, such as from a malformed body, becomes a Failure
                        // carrying the throwable, so no exception escapes the provider's callback.
                        it.resume(Failure(throwable = e))
                        LogWrapper.error(TAG, "getRequest.onSuccess: parse error=${Log.getStackTraceString(e)}")
                    }
                }
            })
        }
    }

    /**
     * 拉取effect的网络请求
     *
     * @param url 请求url
     * @param header 请求header
     * @param reportInfo 上报相关的信息
     * @return 拉取结果, 失败时返回错误码
     */
    private suspend fun httpFetch(
        url: String,
        header: Map<String, String>,
        reportInfo: Array<String>
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            LogWrapper.warn(
                TAG, "[httpFetch] url:$url, header:$header, isBeautyDataOfflineMode, ignore!"
            )
            return getOfflineDataFailure()
        }

        // The same start time feeds both the report below and the final log. The report sees the
        // raw result, which is still null on timeout, before it is mapped to a failure.
        val startTime = System.currentTimeMillis()
        // withTimeoutOrNull cancels requestHttp after REQUEST_TIMEOUT_MS (5000 ms) and yields
        // null, which is how a timeout is detected below.
        val fetchResult = withTimeoutOrNull(REQUEST_TIMEOUT_MS) {
            requestHttp(url, header)
        }
        // 抓取结果上报
        reportCode(
            50333,
            reportUrl,
            System.currentTimeMillis() - startTime,
            fetchResult.resultCode(reportInfo),
            fetchResult.otherInfoOrNull()
        )

        // A null result means the 5000 ms limit was hit. For example, a server answering after 6 s
        // leaves fetchResult null, and callers get Failure("TIMEOUT") instead.
        val result = if (fetchResult == null) {
            LogWrapper.warn(
                TAG,
                "handleResult: startTime=$startTime, request timeout! url=$url, header=$header"
            )
            Failure(errorMessage = "TIMEOUT")
        } else fetchResult
        // Both the raw and the mapped result are logged so a timeout can be told apart from a
        // request failure.
        LogWrapper.info(
            TAG,
            "handleResult: useTime=${System.currentTimeMillis() - startTime}, " +
                    "fetchResult=${fetchResult?.toSimpleString()}, " +
                    "result=${result.toSimpleString()}, url=$url, header=$header"
        )
        return result
    }

    /**
     * 通知资源的拉取-http
     */
    private suspend fun queryNoticeResourceWithHttp(): tv.athena.live.beauty.core.bean.Result<NoticeGroup?>? {
        val host = channelConfig.resolveHostUrl(liveBeautyConfig.env)
        // The query string is every params entry as key=value followed by '&', so the URL ends
        // with '&', e.g. {host}/notice/queryNoticeResource?os=2&version=…&.
        val url = StringBuilder(host)
        url.append("/notice/queryNoticeResource?")
        // The lock gives a snapshot that is consistent with the synchronized writers (uid updates
        // and updateUriParam) while the keys are iterated.
        synchronized(params) {
            for (key in params.keys) {
                url.append("$key=${params[key]}&")
            }
        }
        val urlStr = url.toString()
        LogWrapper.info(TAG, "[queryNoticeResourceWitHttp] url=$urlStr, header=$headerParams")

        // Unlike the effect fetch, this call is not wrapped in withTimeoutOrNull, so it suspends
        // until the provider calls back.
        return suspendCancellableCoroutine {
            liveBeautyConfig.httpRequestProvider.getRequest(urlStr, headerParams, object : IHttpCallback {
                override fun onFailed(errorCode: Int) {
                    LogWrapper.error(TAG, "getRequest.onFailed=$errorCode")
                    it.resume(Failure(errorCode))
                }

                override fun onSuccess(response: String) {
                    try {
                        LogWrapper.info(TAG, "queryNoticeResourceWitHttp.onSuccess: result=$response")
                        // The body is parsed as NoticeData and its data is returned, which may be
                        // null.
                        it.resume(
                            Success(
                                GsonUtil.fromJson(
                                    response,
                                    NoticeData::class.java
                                ).data
                            )
                        )
                    } catch (e: Exception) {
                        it.resume(Failure(throwable = e))
                        LogWrapper.error(
                            TAG,
                            "queryNoticeResourceWitHttp.onSuccess: parse error=${Log.getStackTraceString(
                                e
                            )}"
                        )
                    }
                }
            })
        }
    }

    /**
     * 通知资源的拉取-svc
     */
    private suspend fun queryNoticeResourceWithSvc(): tv.athena.live.beauty.core.bean.Result<NoticeGroup?>? {
        return suspendCancellableCoroutine {
            val service = getOvoApi()
            // Axis returns null when no IBeautyOvoApi is registered. This fails at once so that
            // fetchNoticeGroup falls back to HTTP.
            if (service == null) {
                it.resume(Failure(errorMessage = "ovo接口null"))
                return@suspendCancellableCoroutine
            }

            // The request reads the hostName header and the uid param. fetchNoticeGroup sets uid
            // just before this call, and a missing entry becomes an empty string.
            val req = QueryNoticeResourceReq().apply {
                this.userId = headerParams["hostName"] ?: ""
                this.platform = params["uid"] ?: ""
            }
            LogWrapper.info(TAG, "[queryNoticeResourceWithSvc] req=$req")
            service.queryNoticeResource(
                req,
                object :
                    PbCallback<QueryNoticeResourceResp> {
                    // The service's own error code is kept in the Failure, unlike the effect
                    // queries, which fold it into the message only.
                    override fun onFailure(failureBody: FailureBody) {
                        it.resume(
                            Failure(
                                errorCode = failureBody.errorCode,
                                errorMessage = "onMessageFail: ${failureBody.msg}"
                            )
                        )
                    }

                    override fun onSuccess(response: SuccessBody<QueryNoticeResourceResp>) {
                        // If rsp is null, the elvis branch resumes with a Failure. Since resume
                        // returns Unit, the run block never yields null, so the two branches never
                        // both fire.
                        response.rsp?.run {
                            val group = NoticeGroup(
                                resources?.let {
                                    ArrayList(it.map { resource ->
                                        resource.run {
                                            NoticeResource(
                                                resourceId,
                                                title,
                                                url,
                                                iconUrl,
                                                updateTime,
                                                priority.toString(),
                                                description
                                            )
                                        }
                                    })
                                },
                                cursor,
                                total,
                                pageSize,
                                pageNum
                            )
                            it.resume(Success(group))
                        } ?: kotlin.run {
                            it.resume(Failure(errorMessage = "onMessageSuccess but response:${response.rsp}"))
                        }
                    }
                }
            )
        }
    }

    /**
     * 默认请求ovo的公共请求参数
     */
    open val params: ConcurrentHashMap<String, String> = run {
        // The defaults are fixed values plus client version, hdid and device model and brand. uid
        // is added by the public fetch methods, and other keys such as templateId only through
        // updateUriParam. ConcurrentHashMap keeps no insertion order, so the order of query
        // parameters follows hash order.
        ConcurrentHashMap<String, String>().apply {
            put("os", "2")
            put("version", liveBeautyConfig.clientVersion)
            put("hdid", liveBeautyConfig.hdid)
            put("appid", "your-ovo-app-id")
            put("model", Build.MODEL)
            put("brand", Build.BRAND.toString())
            // 版本 默认 1.0.0
            put("sdkVersion", "1.0.0")
        }
    }

    /**
     * 默认请求ovo公共请求的header参数
     */
    open val headerParams: Map<String, String> = run {
        // The header value joins the configured host name with the language passed through
        // appendLocale using "-" as its argument.
        val hostName = run {
            liveBeautyConfig.hostName + liveBeautyConfig.language.appendLocale("-")
        }
        // This single-entry map is sent as HTTP headers and is also read by the svc request
        // builders under the key "hostName".
        linkedMapOf(
            "hostName" to hostName
        )
    }

    /**
     * The lookup runs on every call rather than being cached, so a service registered after
     * construction is still found.
     */
    private fun getOvoApi(): IBeautyOvoApi? {
        return Axis.getService(IBeautyOvoApi::class.java)
    }

    /**
     *  [svc] 通过ovo的svc拉取请求
     *
     *  @param typeNameList 表情类型名称列表, 单个类型与多个类型分别走不同的svc接口
     *  @param experimentParam 实验参数, 仅单个类型的请求使用
     *
     * */
    private suspend fun requestEffectWithSvc(
        typeNameList: List<String>, experimentParam: String?
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        return suspendCancellableCoroutine {
            // An empty list fails before any lookup. The caller then falls back to HTTP, where
            // joinTypeNames yields a URL ending in "typeNames=".
            if (typeNameList.isEmpty()) {
                it.resume(Failure(errorMessage = "非法typeNames参数"))
                return@suspendCancellableCoroutine
            }

            val service = getOvoApi()
            if (service == null) {
                it.resume(Failure(errorMessage = "ovo接口null"))
                return@suspendCancellableCoroutine
            }

            // A single type uses SelectCommonReq through queryOvoData and can carry
            // experimentParam. Two or more types use MultiTypeReq through queryMultiOvoData, where
            // experimentParam is not used.
            if (typeNameList.size == 1) {
                // The local function builds the request, sends it inside also and returns the
                // request, but the caller ignores that return value.
                fun execOvoDataRequest(): SelectCommonReq {
                    val typeName = typeNameList[0]
                    return SelectCommonReq().apply {
                        this.slotId = typeName
                        this.appId = params["appid"] ?: ""
                        this.userId = headerParams["hostName"] ?: ""
                        this.deviceId = params["os"] ?: ""
                        this.os = params["version"] ?: ""
                        this.osVersion = params["hdid"] ?: ""
                        this.channel = params["uid"] ?: ""
                        this.model = params["model"] ?: ""
                        this.brand = params["brand"] ?: ""
                        this.network = params["templateId"] ?: ""
                        this.adType = params["sdkVersion"] ?: ""
                        // adId is only set when an experiment value is given, so it otherwise
                        // keeps the proto default.
                        if (experimentParam != null) {
                            this.adId = experimentParam
                        }
                        this.appVersion = ""
                        this.extra = ""
                    }.also { req ->
                        LogWrapper.info(TAG, "queryOvoData: typeName=${req.slotId}, req=$req")
                        service.queryOvoData(
                            req,
                            object : PbCallback<SelectCommonResp> {
                                override fun onFailure(failureBody: FailureBody) {
                                    LogWrapper.info(
                                        TAG,
                                        "queryOvoData.onMessageFail: ${req.slotId}, $failureBody"
                                    )
                                    it.resume(
                                        Failure(
                                            errorMessage = "onMessageFail: ${failureBody.errorCode}-${failureBody.msg}"
                                        )
                                    )
                                }

                                override fun onSuccess(response: SuccessBody<SelectCommonResp>) {
                                    // A missing rsp or baseResp maps to code -1, which fails the
                                    // check below.
                                    val code = response.rsp?.baseResp?.code ?: -1
                                    val data = response.rsp?.result

                                    LogWrapper.info(
                                        TAG,
                                        "queryOvoData.onMessageSuccess: ${req.slotId}, code=$code, data=$data"
                                    )
                                    // Success needs both code 0 and a non-null result string,
                                    // which is parsed as a JSON array of EffectGroup.
                                    if (code == 0 && data != null) {
                                        val mTypeToken = object : TypeToken<List<EffectGroup>>() {}
                                        val effectGroups: List<EffectGroup> = try {
                                            Gson().fromJson(data, mTypeToken.type)
                                        } catch (e: Exception) {
                                            // The return leaves onSuccess right after resuming
                                            // with the failure, so the continuation is never
                                            // resumed twice.
                                            it.resume(Failure(throwable = e))
                                            return
                                        }
                                        // The groups are wrapped in OvoData and then unwrapped, so
                                        // this path returns the same shape as the HTTP path.
                                        val dataWrap = OvoData(
                                            0,
                                            response.rsp?.baseResp?.message ?: "",
                                            effectGroups
                                        )
                                        it.resume(Success(dataWrap.data))
                                    } else
                                        it.resume(Failure(errorMessage = "onMessageSuccess: code error, code=$code, data=$data"))
                                }
                            }
                        )
                    }
                }
                execOvoDataRequest()
            } else {
                fun execOvoDataRequestMulti(): MultiTypeReq {
                    return MultiTypeReq().apply {
                        // All requested type names go in one request as tags.
                        this.tags = typeNameList.toTypedArray()
                        this.sessionId = params["appid"] ?: ""
                        this.deviceId = headerParams["hostName"] ?: ""
                        this.imei = params["os"] ?: ""
                        this.os = params["version"] ?: ""
                        this.osVersion = params["hdid"] ?: ""
                        this.channel = params["uid"] ?: ""
                        this.model = params["model"] ?: ""
                        this.brand = params["brand"] ?: ""
                        this.network = params["templateId"] ?: ""
                        this.extra = params["sdkVersion"] ?: ""
                        this.appVersion = ""
                        this.scene = ""
                    }.also { req ->
                        LogWrapper.info(TAG, "queryOvoDataMulti: typeNames=$typeNameList, req=$req")
                        service.queryMultiOvoData(
                            req,
                            object : PbCallback<MultiTypeResp> {
                                override fun onFailure(failureBody: FailureBody) {
                                    LogWrapper.info(
                                        TAG,
                                        "queryOvoDataMulti.onMessageFail: $typeNameList, $failureBody"
                                    )
                                    it.resume(
                                        Failure(
                                            errorMessage = "onMessageFail: ${failureBody.errorCode}-${failureBody.msg}"
                                        )
                                    )
                                }

                                override fun onSuccess(response: SuccessBody<MultiTypeResp>) {
                                    val code = response.rsp?.baseResp?.code ?: -1
                                    // The multi-type response carries its JSON in payload, parsed
                                    // with the same rules as the single-type result.
                                    val data = response.rsp?.payload
                                    LogWrapper.info(
                                        TAG,
                                        "queryOvoDataMulti.onMessageSuccess: $typeNameList, code=$code, data=$data"
                                    )
                                    if (code == 0 && data != null) {
                                        val mTypeToken = object : TypeToken<List<EffectGroup>>() {}
                                        val effectGroups: List<EffectGroup> = try {
                                            Gson().fromJson(data, mTypeToken.type)
                                        } catch (e: Exception) {
                                            it.resume(Failure(throwable = e))
                                            return
                                        }
                                        val dataWrap = OvoData(
                                            0,
                                            response.rsp?.baseResp?.message ?: "",
                                            effectGroups
                                        )
                                        it.resume(Success(dataWrap.data))
                                    } else
                                        it.resume(Failure(errorMessage = "onMessageSuccess: code error, code=$code, data=$data"))
                                }
                            }
                        )
                    }
                }
                execOvoDataRequestMulti()
            }
        }
    }

    /**
     * 请求拉取表情列表数据
     *
     * @param typeName 表情类型
     * @param bizName 业务场景
     * @param experimentParam 可选参数
     * @return 表情数据
     */
    private suspend fun fetchEffectList(
        typeName: String,
        bizName: String,
        experimentParam: String?
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        // With svc disabled, result is null and neither branch below runs, so the HTTP path is
        // used. A svc Success returns at once and skips httpFetch, so it is not reported.
        val result = if (!supportOvoSvc) null else requestEffectWithSvc(listOf(typeName), experimentParam)
        if (result is Success)
            return result
        else if (result is Failure)
            LogWrapper.warn(TAG, "fetchEffectList: svc fail, $result")

        var url = buildRequestUrl(typeName, bizName)
        if (experimentParam != null) {
            // The built query already ends with '&', so no separator is added:
            // {host}/face/common?os=2&…&experiment=x.
            url += "experiment=$experimentParam"
        }
        LogWrapper.info(TAG, "fetchEffectList: url=$url")
        // typeName and bizName are passed as report info so the reported code can identify which
        // fetch it belongs to.
        return httpFetch(
            url,
            headerParams,
            arrayOf(typeName, bizName)
        )
    }

    /**
     * 请求拉取多种类型的表情的列表数据
     *
     * @param typeNames 表情类型
     * @param experimentParam 可选参数
     * @return 表情数据
     */
    private suspend fun fetchEffectListMulti(
        typeNames: List<String>,
        experimentParam: String?
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        val result = if (!supportOvoSvc) null else requestEffectWithSvc(typeNames, experimentParam)
        if (result is Success)
            return result
        else if (result is Failure)
            LogWrapper.warn(TAG, "fetchEffectListMulti: svc fail, $result")

        // joinTypeNames ends with a trailing comma, e.g. for ["a","b"] it gives …typeNames=a,b,.
        // The experiment is therefore added with its own '&', giving …typeNames=a,b,&experiment=x.
        var url = joinTypeNames(typeNames)
        if (experimentParam != null) {
            url += "&experiment=$experimentParam"
        }
        LogWrapper.info(TAG, "fetchEffectListMulti: url=$url")
        // A multi-type fetch is reported under the single label "all" rather than per type.
        return httpFetch(
            url,
            headerParams,
            arrayOf("all")
        )
    }

    /**
     * 带实验参数拉取表情列表
     * @param experiment 实验参数
     */
    override suspend fun fetchEffectGroupsWithExperiment(
        typeName: String,
        experiment: String?
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        synchronized(params) {
            // The uid is refreshed on each call so the request reflects the current login, and the
            // lock orders this write against URL building.
            params["uid"] = loginService.getUid().toString()
        }
        // The business name is fixed to "common" for every caller of this method.
        return fetchEffectList(typeName, "common", experiment)
    }

    override fun buildRequestUrl(typeName: String, bizName: String): String {
        // The URL is {host}/{typeName}/{bizName}?k=v&… with a trailing '&', e.g.
        // {host}/face/common?os=2&version=…&.
        val host = channelConfig.resolveHostUrl(liveBeautyConfig.env)
        var url = ""
        synchronized(params) {
            for (key in params.keys) {
                url += "$key=${params[key]}" + "&"
            }
        }
        url = "$host/${typeName}/${bizName}?${url}"
        return url
    }

    override fun joinTypeNames(typeNames: List<String>): String {
        // The URL has the same query prefix as buildRequestUrl, on the multiType path, followed by
        // a comma-separated typeNames list.
        val host = channelConfig.resolveHostUrl(liveBeautyConfig.env)
        var url = ""
        synchronized(params) {
            for (key in params.keys) {
                url += "$key=${params[key]}" + "&"
            }
        }

        var typesStr = ""
        // Every name gets a trailing comma, so ["a"] yields "a," and an empty list yields "".
        for (type in typeNames) {
            typesStr += "$type,"
        }

        url = "$host/multiType?${url}typeNames=${typesStr}"
        return url
    }

    override suspend fun fetchEffectGroupsByTypes(
        typeNames: List<String>
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        // In offline mode this returns before the uid is updated, and no svc or HTTP attempt is
        // made.
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            LogWrapper.warn(
                TAG, "[fetchEffectList] typeNames:$typeNames, is BeautyDataOfflineMode, ignore!"
            )
            return getOfflineDataFailure()
        }

        synchronized(params) {
            params["uid"] = loginService.getUid().toString()
        }
        return fetchEffectListMulti(typeNames, null)
    }

    override suspend fun fetchEffectGroupsByType(
        typeName: String
    ): tv.athena.live.beauty.core.bean.Result<List<EffectGroup>?>? {
        // The same offline short-circuit as the multi-type fetch applies before any state change
        // or request.
        if (publessConfigManager.isBeautyDataOfflineMode()) {
            LogWrapper.warn(
                TAG, "[fetchEffectList] typeName:$typeName, is BeautyDataOfflineMode, ignore!"
            )
            return getOfflineDataFailure()
        }

        synchronized(params) {
            params["uid"] = loginService.getUid().toString()
        }
        return fetchEffectList(typeName, "common", null)
    }

    override suspend fun fetchNoticeGroup(): tv.athena.live.beauty.core.bean.Result<NoticeGroup?>? {
        // The uid is written before either path runs, because both the svc request and the HTTP
        // query read it from params.
        synchronized(params) {
            params["uid"] = loginService.getUid().toString()
        }

        // As with effects, svc is tried only when enabled, and a svc failure is logged and falls
        // through to HTTP.
        val result = if (!supportOvoSvc) null else queryNoticeResourceWithSvc()
        if (result is Success) {
            LogWrapper.info(TAG, "[queryNoticeResource] svc success")
            return result
        } else if (result is Failure)
            LogWrapper.warn(TAG, "[queryNoticeResource] svc fail, $result")
        return queryNoticeResourceWithHttp()
    }

    /**
     * 更新请求OVO接口的网络传参
     */
    fun updateUriParam(key: String, value: String) {
        // The value is logged in plain form before being stored.
        LogWrapper.info(TAG, "updateUriParam: key=$key, value=$value")
        // This is the only writer apart from the uid updates. Keys it adds, e.g. templateId, are
        // read by the svc builders and appended to every later HTTP query.
        synchronized(params) {
            params[key] = value
        }
    }

    /**
     * The flag is read once at construction, so a later config change does not switch paths.
     */
    private val supportOvoSvc: Boolean = liveBeautyConfig.isSupportOvoSvc

    companion object {
        const val TAG = "AbsOvoEffectRequest"
        /**
         * This limit only applies to the effect HTTP fetch in httpFetch.
         */
        const val REQUEST_TIMEOUT_MS: Long = 5000
    }
}

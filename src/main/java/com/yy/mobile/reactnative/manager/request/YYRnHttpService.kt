/*
 * Talks to the bundle configuration server over OkHttp and downloads bundle files to disk, with
 * blocking work moved onto Dispatchers.IO inside suspend functions. The generic get and post build
 * a URL through buildUrl, which prefixes the lazily chosen host and appends shared query
 * parameters. They execute the call tied to the coroutine's Job through bindScope, then parse the
 * body with one shared Gson into a YYRnResponse of the reified type; any failure becomes an error
 * response instead of an exception. checkBundleStatus, reportDownload and requestBundleList wrap
 * these calls, and download writes to a ".tmp" sibling before renaming it into place.
 */
package com.yy.mobile.reactnative.manager.request

import android.os.Build
import android.preference.PreferenceManager
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleCache
import com.yy.mobile.reactnative.manager.UnpackReporter
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.YYRnResponse
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import com.yy.mobile.reactnative.utils.StreamUtil
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.net.SocketTimeoutException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

/**
 * Singleton whose host and Gson instance are created on first use and then shared by every
 * request.
 */
object YYRnHttpService {

    private const val TAG = "YYRnHttpService"
    /**列表接口*/
    private const val LIST_PATH = "/api/v1/ct/list"
    /**上报接口*/
    private const val REPORT_PATH = "/api/v1/ct/report"
    /**状态查询接口*/
    private const val CHECK_PATH = "/api/v1/ct/check"

    /**
     * Number of bytes read per loop when copying a download to disk without unzipping.
     */
    const val BUFFER_SIZE = 4096

    /**
     * Resolved once, on the first request; later changes to debug mode or the stored preference
     * are not picked up while this object lives.
     */
    private val REQUEST_HOST: String by lazy { getRequestHost() }

    private val GSON: Gson by lazy { Gson() }

    /**
     * Uses the release domain unless config is in debug mode; in debug mode the "yyrn_env_isdebug"
     * preference decides.
     */
    private fun getRequestHost(): String {
        val devHost = "https://bundle-test.example"

        if (!YYReactInstanceManager.config.isDebugMode()) {
            RLog.info(TAG, "use release host")
            return getReleaseDomain()
        }
        // An unset preference counts as true, but a missing application counts as false, so a
        // debug build without a context uses the release host.
        val isDebug = YYReactInstanceManager.application?.let {
            PreferenceManager.getDefaultSharedPreferences(
                it
            ).getBoolean("yyrn_env_isdebug", true)
        } ?: false
        if (isDebug) {
            RLog.info(TAG, "use dev host")
            return devHost
        }
        RLog.info(TAG, "use release host")
        return getReleaseDomain()
    }

    private fun getReleaseDomain(): String {
        // A missing releaseDomain becomes an empty string here instead of failing; the error only
        // appears later, when a URL is built.
        val releaseDomain: String = YYReactInstanceManager.config.releaseDomain
            ?: ""
        RLog.info(TAG, "releaseDomain->%s", releaseDomain)

        return releaseDomain
    }

    /**
     * 接口调用统一入口。
     *
     * 提供两项保证：
     * 1. 基础公参：platform/appid/appVersion/channel/sysVersion/hdid，以及已登录场景下的 uid
     * 2. 调用方传入的 queryParameters 自动拼接到 query
     *
     * @param requestPath 接口路径，如 "/api/v1/ct/list"
     * @param queryParameters 本次调用特有的 query 参数，可为空
     */
    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    suspend inline fun <reified T : Any> get(
        requestPath: String,
        queryParameters: Map<String, String>? = null,
        saveContentMd5: Boolean
    ): YYRnResponse<T> {
        // runCatching turns every exception into a logged failure and never throws to the caller;
        // this includes network errors, a null body hitting !!, and JSON parse errors.
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // Shared parameters are added first and the caller's are appended; OkHttp appends
                // rather than replaces, so reusing a shared name repeats the key.
                val url = requestPath.buildUrl(queryParameters)
                val request = Request.Builder()
                    .url(url)
                    .get()
                    .build()

                // Bound to the withContext scope so the handler registered in bindScope runs when
                // this block's Job completes.
                val call = OkHttpClientHelper.client.newCall(request)
                val response: Response = call.bindScope(this).execute()

                // For a non-2xx status the response is closed to release the connection, and the
                // block yields null.
                if (response.isSuccessful) {
                    val string = response.body()!!.string()

                    RLog.info(TAG, "get $requestPath success:$string")

                    // The type is built at runtime from the reified T. For a generic T such as
                    // List<String>, only the raw class is passed, so Gson chooses the element
                    // types itself.
                    val typeToken =
                        TypeToken.getParameterized(
                            YYRnResponse::class.java, T::class.java
                        )

                    GSON.fromJson<YYRnResponse<T>>(
                        string,
                        typeToken.type
                    )
                } else {
                    response.close()
                    null
                }
            }.onFailure {
                RLog.logThrowable(TAG, "get $requestPath error", it)
            }
        }

        // A null result (non-2xx, or Gson returning null) and a thrown failure both become the
        // same error, so callers cannot tell them apart.
        return result.getOrNull() ?: YYRnResponse.createError("请求失败")
    }

    @Suppress("NON_PUBLIC_CALL_FROM_PUBLIC_INLINE")
    suspend inline fun <reified T : Any> post(
        requestPath: String,
        queryParameters: Map<String, String>? = null,
        body: Map<String, @JvmWildcard Any?> = emptyMap()
    ): YYRnResponse<T> {
        val result = withContext(Dispatchers.IO) {
            runCatching {
                val url = requestPath.buildUrl(queryParameters)
                // The body map is serialised with the shared Gson; the default empty map sends
                // "{}".
                val requestBody = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    GSON.toJson(body)
                )

                val call = OkHttpClientHelper.client.newCall(
                    Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build()
                )
                // Same cancellation binding as in get.
                val response: Response = call.bindScope(this).execute()

                // Success and failure handling mirror get, down to parsing with a runtime-built
                // YYRnResponse type.
                if (response.isSuccessful) {
                    val string = response.body()!!.string()

                    RLog.info(TAG, "post $requestPath success:$string")

                    val typeToken =
                        TypeToken.getParameterized(
                            YYRnResponse::class.java, T::class.java
                        )

                    GSON.fromJson<YYRnResponse<T>>(
                        string,
                        typeToken.type
                    )
                } else {
                    response.close()
                    null
                }
            }.onFailure {
                RLog.logThrowable(TAG, "get $requestPath error", it)
            }
        }

        // A null or failed result becomes an error response with its own message.
        val response = result.getOrNull() ?: YYRnResponse.createError("post请求失败")

        return response
    }

    /**
     * 查询缓存：查询bundle是否下载
     */
    fun getDownloadedPath(
        url: String?,
        saveDirPath: String?,
        fileName: String?
    ): String? {
        // Uses the same file naming as download, so a path is returned only for a file that
        // download has renamed into place. When url is non-empty, saveDirPath must be non-null or
        // the !! throws.
        if (TextUtils.isEmpty(url)) {
            return null
        }

        val fileOutput: File = if (TextUtils.isEmpty(fileName)) {
            File(saveDirPath!!, MD5Utils.getMD5String(url!!))
        } else {
            File(saveDirPath!!, fileName!!)
        }

        return if (!fileOutput.exists())
            null
        else
            fileOutput.absolutePath
    }

    /**
     * 下载，如果url对应的结果有缓存，那么直接返回缓存值。
     */
    suspend fun download(
        url: String?,
        saveDirPath: String?,
        fileName: String?,
        isNeedUnZip: Boolean,
        downloadCallback: IRnDownloadCallback? = null,
    ): YYRnResponse<File> {
        // Both url and saveDirPath are required; fileName is optional.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(saveDirPath)) {
            return YYRnResponse.createError("下载失败，url和保存目录不能为空")
        }

        // Without a fileName the MD5 of the url names the file, so one url always maps to one
        // path; for example, two calls with the same url and no fileName share a cache entry.
        val fileOutput: File = if (TextUtils.isEmpty(fileName)) {
            File(saveDirPath!!, MD5Utils.getMD5String(url!!))
        } else {
            File(saveDirPath!!, fileName!!)
        }

        //存在
        if (fileOutput.exists()) {
            RLog.info(TAG, "already download : %s, %s", url, fileOutput.absolutePath)
            return YYRnResponse<File>().apply {
                code = 0
                data = fileOutput
            }
        }

        // Bytes go to this temp sibling and are renamed to the target only after success, so the
        // existence check above never sees a half-written file. A temp file left by an earlier
        // attempt is removed first.
        val bakFile = File("${fileOutput.absolutePath}.tmp")
        if (bakFile.exists()){
            bakFile.delete()
        }

        return withContext(Dispatchers.IO) {
            RLog.info(TAG, "start download $url")
            // The response, body stream and output stream are collected here and closed together
            // after the result has been decided.
            val streams: MutableList<Closeable> = mutableListOf()

            val result = runCatching {
                val call = OkHttpClientHelper.downloadClient.newCall(
                    Request.Builder()
                        .url(url!!)
                        .build()
                )
                val response: Response = call.bindScope(this).execute()
                streams.add(response)
                // Runs as soon as a response arrives, before its status is checked, so it also
                // fires for non-2xx responses.
                downloadCallback?.onStart()
                val responseBody = response.body()
                if (response.isSuccessful && responseBody != null) {
                    val inStream = responseBody.byteStream()
                    streams.add(inStream)

                    // StreamUtil extracts into the temp path; the rename happens only when
                    // extraction succeeds, and the unzip result is returned as it is.
                    if (isNeedUnZip) {//解压
                        RLog.info(TAG, "download start unZip $url")
                        val unZipWithResult =
                            StreamUtil.unZipWithResult(inStream, bakFile)
                        RLog.info(
                            TAG,
                            "download unZip result->${unZipWithResult.isSuccess()}, file:${unZipWithResult.data}"
                        )
                        if (unZipWithResult.isSuccess()) {
                            bakFile.renameTo(fileOutput)
                        }
                        unZipWithResult
                    } else {
                        //如果不存在，创建父目录
                        val parentFile: File? = bakFile.parentFile
                        // Missing parent directories are created before the temp file.
                        if (parentFile != null && !parentFile.exists()){
                            parentFile.mkdirs()
                        }
                        bakFile.createNewFile()
                        val outputStream = FileOutputStream(bakFile)
                        streams.add(outputStream)

                        val buffer = ByteArray(BUFFER_SIZE)
                        var length: Int = 0

                        // read returns -1 at end of stream, which ends the loop. isActive is
                        // checked for each chunk, so a cancelled coroutine stops with an exception
                        // that goes to the failure branch.
                        while (inStream.read(buffer).also { length = it } > 0) {
                            if (!isActive) {
                                throw Exception("download cancel")
                            }
                            outputStream.write(buffer, 0, length)
                        }
                        outputStream.flush()

                        // Renamed only after every chunk has been written and flushed.
                        bakFile.renameTo(fileOutput)

                        RLog.info(TAG, "download success $url")

                        YYRnResponse<File>().apply {
                            code = 0
                            data = fileOutput
                        }
                    }
                } else {
                    RLog.info(TAG, "download request fail " + url)

                    // A non-2xx status or a missing body gives an error that carries the HTTP
                    // status code.
                    YYRnResponse.createError("请求失败", response.code())
                }
            }.onFailure {
                RLog.logThrowable(TAG, "download $url error", it)
            }

            // Maps the thrown exception to an error response, with special handling for
            // SocketTimeoutException messages.
            val errorResponse = result.exceptionOrNull()
            //异常失败时的返回值
            val returnData = if (errorResponse == null) {
                result.getOrThrow()
            } else if (errorResponse is SocketTimeoutException) {
                // "failed to connect" returns 1001 at once. Otherwise "connect timed out" gives
                // 1001, "timeout" gives 1002, and any other message is passed through with the
                // default code.
                if (errorResponse.message?.contains("failed to connect") == true) {
                    //请求接口失败
                    return@withContext YYRnResponse.createError<File>("读取超时", 1001)
                }
                when (errorResponse.message) {
                    "connect timed out" -> {
                        YYRnResponse.createError("连接超时", 1001)
                    }

                    "timeout" -> {
                        YYRnResponse.createError("读取超时", 1002)
                    }

                    else -> {
                        YYRnResponse.createError(errorResponse.message ?: "socket超时")
                    }
                }
            } else YYRnResponse.createError(errorResponse.message ?: "下载失败")

            //关闭流
            streams.forEach { runCatching { it.close() } }

            returnData
        }
    }

    /**判断存在资源状态*/
    suspend  fun checkBundleStatus(ruleIdArray: List<Int>): List<String> {
        // Ids are joined with commas; for example, [3, 7] sends ids=3,7.
        val parameters = mutableMapOf<String, String>(
            "ids" to ruleIdArray.joinToString(",")
        )
        val booleanResponse = get<List<String>>(CHECK_PATH, parameters, false)
        // A failed request or null data gives an empty list, so callers cannot tell "none exist"
        // from "request failed".
        return if (booleanResponse.isSuccess()) booleanResponse.data ?: emptyList<String>() else emptyList<String>()
    }

    /**上报下载*/
    suspend   fun reportDownload(bundle: BizBundle): YYRnResponse<String> {
        // Sends the rule id as a query parameter with the default "{}" JSON body.
        val parameters = mapOf<String, String>(
            "ruleId" to "${bundle.ruleId}"
        )
        return post<String>(REPORT_PATH, parameters)
    }

    /**
     * 请求接口
     */
    suspend fun requestBundleList(): YYRnResponse<BundleListData> {
        //上报开始
        val trace = BundleLoadTrace.startTrace("ct_request_config_statistics")
        // The trace started above is finished on both branches, with key2 set to "1" on success
        // and "0" on failure.
        val jsonResult = get<BundleListData>(LIST_PATH, null, false)
        return if (jsonResult.isSuccess()) {
            // If commonBundles is null or empty, it is replaced with the cached config; a
            // non-empty list is saved as the new cache. When data is null, neither happens.
            val listData = jsonResult.data
            //补充默认值：服务端没配可取的默认值（当成容灾用）
            if (listData != null && listData.commonBundles?.isEmpty() != false) {
                //commonBundles如果缺失了，取缓存的
                listData.commonBundles = YYRnBundleCache.getCommonServerConfig()
                RLog.info(TAG, "requestBundleList commonBundles ${listData.commonBundles}")
            } else {
                //缓存共用信息
                listData?.commonBundles?.let {
                    YYRnBundleCache.saveCommonServerList(it)
                }
            }

            //对齐局部信息
            listData?.alignBizBundleVersions()

            //上报结束
            BundleLoadTrace.finishTrace(
                trace,
                mutableMapOf(
                    "key2" to "1"
                )
            )

            // Called only on success and after commonBundles has been filled and versions aligned,
            // so the reporter sees the adjusted data.
            UnpackReporter.setServerData(jsonResult.data)//状态上报
            jsonResult
        } else {
            //上报结束
            BundleLoadTrace.finishTrace(
                trace,
                mutableMapOf(
                    "key2" to "0"
                )
            )
            // A failed response is returned unchanged, with no cache fallback for the whole list.
            jsonResult
        }


    }

    /**
     * onStart has an empty default, so callers may pass an object that overrides nothing.
     */
    interface IRnDownloadCallback {
        fun onStart() {}
    }

    private fun String.buildUrl(
        queryParameters: Map<String, String>? = null
    ): HttpUrl {
        // The receiver is a path appended to REQUEST_HOST; HttpUrl.get throws on a malformed
        // result, and the caller's runCatching turns that into an error response.
        val builder = HttpUrl.get("${REQUEST_HOST}${this}").newBuilder()

        val instance = YYReactInstanceManager
        val appConfig = instance.config.appConfig
        // sysVersion pads the SDK level to three parts; for example, SDK_INT 30 gives "30.0.0".
        builder
            .addQueryParameter("platform", "1")
            .addQueryParameter("appid", appConfig.appId)
            .addQueryParameter("appVersion", appConfig.version)
            .addQueryParameter("channel", appConfig.channel)
            .addQueryParameter("sysVersion", Build.VERSION.SDK_INT.toString() + ".0.0")
            .addQueryParameter("hdid", HiidoSDK.instance().getHdid(instance.application))

        // uid is sent only when a login proxy exists and reports logged in; a null login value is
        // sent as "0".
        val loginStateProxy = instance.config.loginStateProxy
        loginStateProxy?.let {
            if (it.isLogin()) {
                val uid = it.loginState.value
                builder.addQueryParameter("uid", uid?.toString() ?: "0")
            }
        }

        queryParameters?.forEach { (key, value) -> builder.addQueryParameter(key, value) }
        return builder.build()
    }

    /**
     * 把 OkHttp [Call] 绑定到协程的 Job：Job 结束时，若请求已执行且尚未取消，则调用 [Call.cancel]。
     */
    private fun Call.bindScope(scope: CoroutineScope): Call = apply {
        // Registered before execute(), so the handler covers the whole call; apply returns the
        // same Call so it can be chained.
        scope.coroutineContext.job.invokeOnCompletion {
            if (isExecuted() && !isCanceled()) {
                cancel()
            }
        }
    }
}

/*
 * Resolves the React Native bundle described by bundleInfo into a BundleConfig, first trying a
 * cached config, then a diff package, then a full zip download that is unpacked and parsed.
 * startDownload picks one of three paths by the runtime type of bundleInfo; the biz and common
 * paths also report trace events. All three paths funnel into parseBundle, which returns the
 * parsed config paired with a diff error code. The result is stored in downloadResponse and handed
 * to every coroutine continuation registered through addListener, so several callers can wait on
 * one request.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import android.text.TextUtils
import com.google.gson.Gson
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.BundleDiffConfig
import com.yy.mobile.reactnative.bundlemanager.BundleVersion
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleCache
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleFileUtil
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.manager.request.data.YYRnResponse
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.utils.FileUtils
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import kotlin.coroutines.Continuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class BundleParseRequest(val bundleInfo: RnBundleInfo) {

    /**
     * When true, downloadBiz accepts a cached config only if isBundleValid also passes, and
     * parseBundle ignores an already parsed config in bundleDir and downloads again.
     */
    var forceReload = false
    /**
     * Number of parseBundle attempts made by downloadBiz only; each failed attempt is followed by
     * a 2-second delay before the loop continues or ends.
     */
    var retryCount = 1
    /**
     * Caller-supplied label sent with the biz request traces and written as key12 in every
     * finished trace.
     */
    var context: String = ""
    /**
     * Non-null once startDownload has finished, even on failure (then its data is null), so a
     * listener added afterwards is resumed at once instead of being queued.
     */
    private var downloadResponse: YYRnResponse<BundleConfig>? = null

    /**
     * Continuations of coroutines waiting for this request; every access is synchronized on this
     * list itself.
     */
    private val listeners: ArrayList<Continuation<BundleConfig?>> = ArrayList()

    /**
     * If the request has already completed, the listener is resumed right away with the stored
     * config, which may be null. Otherwise it is queued until notifyListeners runs. Resumption
     * happens while the lock is held.
     */
    fun addListener(listener: Continuation<BundleConfig?>) {
        synchronized(listeners) {
            if (downloadResponse != null) {
                RLog.debug(TAG, "addListener download has complete")
                listener.resumeWith(Result.success(downloadResponse?.data))
            } else {
                listeners.add(listener)
            }
        }
    }

    /**
     * Drops a waiter that no longer needs the result; after notifyListeners has cleared the list
     * this has no effect.
     */
    fun removeListener(listener: Continuation<BundleConfig?>) {
        synchronized(listeners) {
            listeners.remove(listener)
        }
    }

    /**
     * Resumes every queued continuation with the same config and then clears the list, so this
     * call resumes each waiter once.
     */
    private fun notifyListeners(resp: BundleConfig?) {
        synchronized(listeners) {
            for (continuation in listeners) {
                continuation.resumeWith(Result.success(resp))
            }
            listeners.clear()
        }
    }

    /**
     * BizBundle is tested before CommonBundle. Any other RnBundleInfo goes through downloadBundle,
     * which does no trace reporting and makes no retries. The returned config is also the value
     * given to all listeners.
     */
    suspend fun startDownload(): BundleConfig? {
        val resp = if (bundleInfo is BizBundle) {
            val logString = bundleInfo.toLogString()
            RLog.debug(TAG, "startDownload->$bundleInfo, biz: $logString")
            downloadBiz(bundleInfo)
        } else if (bundleInfo is CommonBundle) {
            RLog.debug(TAG, "startDownload->$bundleInfo")
            downloadCommon(bundleInfo)
        } else {
            RLog.debug(TAG, "startDownload->$bundleInfo")
            downloadBundle(bundleInfo)
        }
        // The wrapper is stored even when resp is null. downloadResponse is assigned before
        // notifyListeners runs, so there are two cases for a concurrent addListener. If it sees no
        // response, it is queued and resumed here. If it sees the response, it is resumed
        // immediately.
        val response = YYRnResponse<BundleConfig>()
        response.data = resp
        downloadResponse = response
        notifyListeners(resp)

        if (resp == null) {
            RLog.debug(TAG, "download fail ->$bundleInfo")
        } else {
            RLog.debug(TAG, "download success ->$bundleInfo, ${resp.bundleFile}")
        }
        return resp
    }


    /**
     * Used only when forceReload is set and a cached biz config exists. It fails when
     * bundle.isValid() fails, or when the MD5 of the bundle file differs from the hash kept in the
     * version directory. A missing directory is only logged, and the bundle still counts as valid.
     */
    private fun isBundleValid(bundle: BundleConfig): Boolean {
        if (!bundle.isValid()) {
            return false
        }
        //校验文件hash
        val startTime = System.currentTimeMillis()
        val dir = YYRnBundleFileUtil.getBundleVersionDir(bundle.id, bundle.bundleVersion, true)
        if (dir != null && dir.exists()) {
            val serverHash = BundleParserHelper.getBundleConfigHash(dir)
            val localBundleHash = MD5Utils.getFileMd5(bundle.bundle)
            // The hash comparison runs only when both hashes are non-empty. For example, an empty
            // serverHash skips the check and the method returns true.
            if (serverHash.isNotEmpty() && localBundleHash.isNotEmpty() && localBundleHash != serverHash) {
                RLog.warn(TAG, "checkBundleValid fail hash not match!")
                return false
            }
            val endTime = System.currentTimeMillis()
            RLog.info(TAG, "checkBundleValid cost: ${endTime - startTime}")
        } else {
            RLog.warn(TAG, "checkBundleValid fail bundleDir not exist!")
        }
        return true
    }

    /**
     * Runs on the IO dispatcher. It performs the cache check, diff lookup, retried download, trace
     * reporting, config rebuild and cache commit in that order.
     */
    private suspend fun downloadBiz(bundleInfo: BizBundle): BundleConfig? =
        withContext(Dispatchers.IO) {
            //先检查本地缓存是否满足条件
            val localCache = YYRnBundleCache.getCacheConfig(bundleInfo.id, true)
            // Without forceReload, any cached biz config whose version is at least the requested
            // one under BundleVersion ordering is returned as is. With forceReload, the config
            // must also pass the hash check.
            if (localCache != null && (!forceReload || isBundleValid(localCache))
                && BundleVersion(localCache.bundleVersion) >= BundleVersion(bundleInfo.version)
            ) {
                //本地缓存存在，且版本大于等于要求版本
                RLog.debug(
                    TAG,
                    "downloadBiz from cache->id:%d, version:%s",
                    bundleInfo.id,
                    bundleInfo.version
                )
                return@withContext localCache
            }
            //检测需要下载的版本目录是否存在
            val bundleDir =
                YYRnBundleFileUtil.getBundleVersionDir(bundleInfo.id, bundleInfo.version, true)
                    ?: run {
                        RLog.debug(
                            TAG, "parseBundle error, not found bundleDir, maybe not init"
                        )
                        return@withContext null
                    }
            // The diff source is looked up once, before the retry loop, so every attempt uses the
            // same old directory and diff config, or none.
            val diffConfig: Pair<File, BundleDiffConfig>? = findDiffBundle(bundleInfo)

            //开始埋点
            val downloadTrace = BundleLoadTrace.startTrace("ct_res_download_statistics")
            // One trace is started for all attempts, and it is finished exactly once by either
            // reportDownloadFail or reportDownloadSuccess below.
            BundleLoadTrace.reportDownloadRequest(
                bundleInfo.id, bundleInfo.version, bundleInfo.startMode,
                diffConfig != null, context
            )

            // onStart may fire on every retry; this flag limits reportDownloadRequestDiff to the
            // first response across all attempts.
            var isReported = false
            var bundleConfig: BundleConfig? = null
            var diffError: Int? = null
            for (i in 0 until retryCount) {
                val result = parseBundle(
                    bundleInfo, bundleDir = bundleDir, diffConfig,
                    object : YYRnHttpService.IRnDownloadCallback {
                        override fun onStart() {
                            RLog.debug(
                                TAG,
                                "downloadBiz onReceiveResponse:${bundleInfo.url}, isReported:$isReported"
                            )
                            if (!isReported) {
                                BundleLoadTrace.reportDownloadRequestDiff(
                                    bundleInfo.id, bundleInfo.version, diffConfig != null, context
                                )
                                isReported = true
                            }
                        }
                    })
                // Only the last attempt's config and diff error survive the loop; earlier ones are
                // overwritten.
                bundleConfig = result?.first
                diffError = result?.second

                RLog.debug(
                    TAG,
                    "#downloadBiz downloadErrorCode:${bundleConfig?.downloadErrorCode}, retryCount: $retryCount"
                )
                // Stops retrying on the first config with error code 0. A null result or a
                // non-zero code falls through to the delay.
                if (bundleConfig != null && bundleConfig.downloadErrorCode == 0) {
                    break
                }
                delay(2_000) //延迟2秒下载
            }
            val responseConfig = bundleConfig
            // Failure reporting passes code 0 when parseBundle gave no config at all, for example
            // on an empty URL. Otherwise it passes the config's download code and its HTTP error
            // text.
            if (responseConfig == null || responseConfig.downloadErrorCode != 0) {
                if (responseConfig == null) {
                    reportDownloadFail(
                        downloadTrace, 0, diffError = diffError,
                        diffConfig = diffConfig?.second
                    )
                } else {
                    reportDownloadFail(
                        downloadTrace,
                        responseConfig.downloadErrorCode,
                        responseConfig.downloadHttpErrorCode,
                        diffError = diffError,
                        diffConfig = diffConfig?.second
                    )
                }
                return@withContext null
            }
            //下载成功
            //BundleParser解析更多bundle配置
            reportDownloadSuccess(
                downloadTrace, responseConfig, bundleInfo.startMode,
                diffError = diffError, diffConfig = diffConfig?.second
            )

            // The config is rebuilt with the requested id and version rather than the parsed ones.
            // Path and both MD5 values are copied from the downloaded config.
            val resultConfig = BundleConfig(
                bundleInfo.id,
                bundleInfo.version, responseConfig.name, responseConfig.buildNumber,
                responseConfig.components, responseConfig.bundleFileName,
                responseConfig.backgroundBundleFile, responseConfig.bundleFile
            ).apply {
                bundlePath = responseConfig.bundlePath
                bundleMd5 = responseConfig.bundleMd5
                bgBundleMd5 = responseConfig.bgBundleMd5
            }
            // The success trace has already been finished at this point, so an invalid rebuilt
            // config returns null without reporting a failure.
            if (!resultConfig.isValid()) {
                return@withContext null
            }
            YYRnBundleManager.reportBundleDownload(bundleInfo)
            // isBiz and commonVersion are set before the commit, so the stored config carries
            // them.
            resultConfig.apply {
                isBiz = true
                commonVersion = bundleInfo.commonVersion
            }
            YYRnBundleCache.commitBundleConfig(resultConfig) //下载完成之后就写缓存信息
            resultConfig
        }

    /**
     * Generic path: cache lookup with the non-biz flag, no forceReload hash check, no diff, a
     * single attempt and no trace. On success the config is committed to the cache.
     */
    private suspend fun downloadBundle(bundleInfo: RnBundleInfo): BundleConfig? {
        return withContext(Dispatchers.IO) {
            //先检查本地缓存是否满足条件
            val localCache = YYRnBundleCache.getCacheConfig(bundleInfo.id, false)
            if (localCache != null
                && BundleVersion(localCache.bundleVersion) >= BundleVersion(bundleInfo.version)
            ) {
                //本地缓存存在，且版本大于等于要求版本
                return@withContext localCache
            }
            val bundleDir = YYRnBundleFileUtil.getBundleVersionDir(bundleInfo.id, bundleInfo.version)
                ?: run {
                    RLog.debug(TAG, "parseBundle error, not found bundleDir, maybe not init")
                    return@withContext null
                }
            val result: Pair<BundleConfig?, Int?>? = parseBundle(bundleInfo, bundleDir)

            val bundleConfig = result?.first
            // Any parse failure, including error codes 101 or 102, collapses to null here with
            // only a debug log.
            if (bundleConfig == null || bundleConfig.downloadErrorCode != 0) {
                RLog.debug(TAG, "parseBundle fail")
                return@withContext null
            }
            //下载成功
            //BundleParser解析更多bundle配置
            val bConfig = BundleConfig(
                bundleInfo.id,
                bundleInfo.version, bundleConfig.name, bundleConfig.buildNumber,
                bundleConfig.components, bundleConfig.bundleFileName,
                bundleConfig.backgroundBundleFile, bundleConfig.bundle
            ).apply {
                bundlePath = bundleConfig.bundlePath
            }
            if (!bConfig.isValid()) {
                return@withContext null
            }
            YYRnBundleCache.commitBundleConfig(bConfig) //下载完成之后就写缓存信息
            bConfig
        }
    }

    /**
     * Common bundles skip the cache lookup entirely. Reuse happens only inside parseBundle, which
     * returns a valid config already parsed in bundleDir unless forceReload is set. There is no
     * diff and only one attempt.
     */
    private suspend fun downloadCommon(bundleInfo: CommonBundle): BundleConfig? {
        return withContext(Dispatchers.IO) {
            val bundleDir = YYRnBundleFileUtil.getBundleVersionDir(bundleInfo.id, bundleInfo.version)
                ?: run {
                    RLog.debug(
                        TAG, "parseCommonBundle error, not found bundleDir, maybe not init"
                    )
                    return@withContext null
                }
            //开始埋点
            val downloadLoadTrace = BundleLoadTrace.startTrace("ct_res_download_statistics")
            BundleLoadTrace.reportDownloadRequest(bundleInfo.id, bundleInfo.version)

            val result: Pair<BundleConfig?, Int?>? = parseBundle(
                bundleInfo, bundleDir,
                downloadCallback = object : YYRnHttpService.IRnDownloadCallback {
                    // Unlike the biz path, nothing stops this from reporting more than once if
                    // onStart is invoked repeatedly.
                    override fun onStart() {
                        RLog.debug(TAG, "downloadCommon onReceiveResponse:${bundleInfo.url}")
                        BundleLoadTrace.reportDownloadRequestDiff(bundleInfo.id, bundleInfo.version)
                    }
                })
            val bundleConfig = result?.first
            RLog.debug(TAG, "#downloadCommon downloadErrorCode:${bundleConfig?.downloadErrorCode}")
            if (bundleConfig == null
                || bundleConfig.downloadErrorCode != 0
            ) {
                if (bundleConfig == null) {
                    // Code 0 stands for "no config returned", which is the same convention
                    // downloadBiz uses.
                    reportDownloadFail(downloadLoadTrace, 0)
                } else {
                    reportDownloadFail(
                        downloadLoadTrace, bundleConfig.downloadErrorCode,
                        bundleConfig.downloadHttpErrorCode
                    )
                }
                return@withContext null
            }
            //下载成功
            //BundleParser解析更多bundle配置
            reportDownloadSuccess(downloadLoadTrace, bundleConfig)

            val commonBundle = BundleConfig(
                bundleInfo.id,
                bundleInfo.version, bundleConfig.name, bundleConfig.buildNumber,
                bundleConfig.components, bundleConfig.bundleFileName,
                bundleConfig.backgroundBundleFile, bundleConfig.bundleFile
            ).apply {
                this.bundlePath = bundleConfig.bundlePath
            }
            if (!commonBundle.isValid()) {
                return@withContext null
            }
            // Common configs are stored through saveCommonBundleConfig, not commitBundleConfig as
            // in the other two paths.
            YYRnBundleCache.saveCommonBundleConfig(commonBundle) //下载完成之后就写缓存信息
            commonBundle
        }
    }

    /**
     * Recursively sums file lengths under dir. A null dir gives 0, and a null listFiles result
     * adds nothing. An exception stops the walk and returns the size counted so far.
     */
    private fun calcDirSize(dir: File?): Long {
        var size: Long = 0
        if (dir == null) {
            return size
        }
        try {
            val files = dir.listFiles()
            files?.let {
                for (element in it) {
                    if (element.isDirectory) {
                        size += calcDirSize(element)
                    } else {
                        size += element.length()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * Picks the first entry in the bundle's upgrade strategy whose diffVersion equals the version
     * of the cached biz config and whose version directory exists. For example, with cached
     * version 2.0 and diffs for 1.9 and 2.0, the 2.0 entry is chosen if its directory is present.
     */
    private fun findDiffBundle(rnBundleInfo: BizBundle): Pair<File, BundleDiffConfig>? {
        var oldPath: File? = null
        var diffConfig: BundleDiffConfig? = null
        //从缓存里找到对应的不同bundle版本
        val lastUseBundle =
            YYRnBundleCache.getCacheConfig(rnBundleInfo.id, true)
        val lastUseVersion = lastUseBundle?.bundleVersion
        RLog.debug(
            TAG,
            "hookDiffParseBundle, id = ${rnBundleInfo.id}, lastUseVersion = $lastUseVersion"
        )

        RLog.info(TAG, "hookDiffParseBundle, diff = ${Gson().toJson(rnBundleInfo)}")

        val policy = YYRnBundleManager.getUpgradeStrategy(rnBundleInfo.id)
        // A missing strategy behaves like an empty diff list, so no diff is used.
        val diffs = policy?.bundleDiffList ?: arrayListOf()

        for (candidate in diffs) {
            RLog.info(TAG, "hookDiffParseBundle, find ${Gson().toJson(candidate)}")
            val diffVersion = candidate.diffVersion
            if (diffVersion == null || diffVersion != lastUseVersion) {
                continue
            }
            val findDir = YYRnBundleFileUtil.getBundleVersionDir(
                rnBundleInfo.id, diffVersion, true
            )
            RLog.info(
                TAG,
                "hookDiffParseBundle, find success: ${findDir?.absolutePath}, diffConfig = ${Gson().toJson(candidate)}"
            )
            if (findDir != null && findDir.exists()) {
                oldPath = findDir
                diffConfig = candidate
                break
            }
        }

        // The loop has already stopped at the first existing match, so a match with an empty
        // diffPackageUrl yields null without trying later entries.
        return if (oldPath == null || diffConfig == null || TextUtils.isEmpty(diffConfig.diffPackageUrl)) {
            RLog.debug(
                TAG, "hookDiffParseBundle can not find oldVersion for diff, bundleId: " +
                        "${rnBundleInfo.id}"
            )
            null
        } else {
            Pair(oldPath, diffConfig)
        }
    }

    /**
     * Finishes the download trace with key4 set to "0" and key5 set to "0". key10 is 2 when a diff
     * error occurred, otherwise 0. key11 carries the diff URL only in that same diff-error case.
     */
    private fun reportDownloadFail(
        downloadUnzipLoadTraceId: String,
        downloadErrorCode: Int,
        httpError: String? = "",
        diffError: Int? = null,
        diffConfig: BundleDiffConfig? = null
    ) {
        val bundleId = bundleInfo.id
        val bundleVersion = bundleInfo.version
        RLog.debug(
            TAG,
            "reportDownloadFail bundleId:$bundleId, bundleVersion:$bundleVersion, diffError: $diffError, diffConfig: $diffConfig, ctx: $context"
        )

        // TextUtils.isEmpty also treats a null httpError as empty. For example, httpError 404 with
        // diffError 3 and code 101 gives "109-3-101-404". Code 101 with HTTP error 404 and no diff
        // error gives "101-404". A diff error of 3 with no HTTP text gives "109-3". With neither,
        // the bare integer code is used.
        val key7 = if (!TextUtils.isEmpty(httpError) && diffError != null && diffError != 0) {
            "109-${diffError}-${downloadErrorCode}-${httpError}"
        } else if (!TextUtils.isEmpty(httpError)) {
            "${downloadErrorCode}-${httpError}"
        } else if (diffError != null && diffError != 0) {
            "109-${diffError}"
        } else {
            downloadErrorCode
        }
        BundleLoadTrace.finishTrace(
            downloadUnzipLoadTraceId,
            mutableMapOf(
                "key2" to bundleId,
                "key3" to bundleVersion,
                "key4" to "0",
                "key5" to "0",
                "key6" to bundleInfo.url,
                "key7" to key7,
                "key10" to if (diffError != null && diffError != 0) 2 else 0,
                "key11" to if (diffError != null && diffError != 0) diffConfig?.diffPackageUrl else null,
                "key12" to context
            ),
        )

    }

    /**
     * startMode defaults to 1, which is the value used for common bundles since downloadCommon
     * passes none. key5 is the zip size recorded by parseBundle on a full download.
     */
    private fun reportDownloadSuccess(
        downloadUnzipLoadTraceId: String,
        bundleConfig: BundleConfig,
        startMode: Int = 1,
        diffError: Int? = null,
        diffConfig: BundleDiffConfig? = null
    ) {
        val fileSize = bundleConfig.downFileSize
        val bundleId = bundleInfo.id
        val bundleVersion = bundleInfo.version
        RLog.debug(
            TAG,
            "reportDownloadSuccess bundleId:$bundleId, bundleVersion:$bundleVersion, fileSize:$fileSize, diffError: $diffError, diffConfig: $diffConfig, ctx: $context"
        )

        // On this path downloadErrorCode is 0, so a diff that fell back to a full download with
        // diffError 5 gives "109-5-0-0". A successful diff gives "0-0", and no diff gives 0.
        val key7 = if (diffConfig != null) {
            if (diffError != null && diffError != 0) {
                "109-$diffError-0-${bundleConfig.downloadErrorCode}"
            } else {
                "0-${bundleConfig.downloadErrorCode}"
            }
        } else bundleConfig.downloadErrorCode

        BundleLoadTrace.finishTrace(
            downloadUnzipLoadTraceId,
            mutableMapOf(
                "key2" to bundleId,
                "key3" to bundleVersion,
                "key4" to "1",
                "key5" to fileSize,
                "key6" to bundleInfo.url,
                "key7" to key7,
                "key9" to startMode,
                "key10" to if (diffConfig != null) if (diffError != null && diffError != 0) 2 else 1 else 0,
                "key11" to if (diffError != null && diffError != 0) diffConfig?.diffPackageUrl else null,
                "key12" to context
            ),
        )
    }

    /**
     * Returns null only for an empty URL or when the fully unpacked directory cannot be parsed. In
     * every other case it returns a pair of config and diff error. The second value is null when a
     * local config is reused, 0 after a diff success, and otherwise the recorded diff error.
     */
    suspend fun parseBundle(
        rnBundleInfo: RnBundleInfo, bundleDir: File,
        diffParseConfig: Pair<File, BundleDiffConfig>? = null,
        downloadCallback: YYRnHttpService.IRnDownloadCallback? = null,
    ): Pair<BundleConfig?, Int?>? {

        val bundleUrl = rnBundleInfo.url
        // Returning null here makes biz and common callers report error code 0.
        if (bundleUrl.isNullOrEmpty() || TextUtils.isEmpty(bundleUrl)) {
            RLog.debug(TAG, "parseBundle bundleUrl empty")
            return null
        }
        //本地已有的配置
        val localBundleConfig = BundleParserHelper.parseBundleConfig(bundleDir)
        // A config already parsed from bundleDir with code 0 is reused without any network access
        // unless forceReload is set.
        if (localBundleConfig != null && localBundleConfig.downloadErrorCode == 0 && !forceReload) {
            return Pair(localBundleConfig, null)
        }

        var diffError: Int? = null

        //使用差分包
        var newBundleDir: File? = null
        try {
            // A separate diff directory is requested only when a diff source exists. Otherwise
            // newBundleDir stays null, and the helper is still called with null diff arguments.
            newBundleDir = if (diffParseConfig != null) {
                YYRnBundleFileUtil.getDiffVersionDir(
                    rnBundleInfo.id, rnBundleInfo.version, true
                ) //差分包 获取新目录
            } else {
                newBundleDir
            }
            val startTime = System.currentTimeMillis()
            val (remoteBundleConfig, error) = BundleParserHelper.hookDiffParseBundle(
                rnBundleInfo, bundleDir, newBundleDir, diffParseConfig, downloadCallback
            )
            // On success the diff output directory is deleted and the diff error is reported as 0.
            if (remoteBundleConfig != null && remoteBundleConfig.downloadErrorCode == 0) {
                val cost = System.currentTimeMillis() - startTime
                RLog.debug(
                    TAG,
                    "find Diff Bundle Config Success, bundleId: ${rnBundleInfo.id}, cost: ${cost}ms"
                )
                if (newBundleDir != null && newBundleDir.exists()) {
                    FileUtils.deleteFile(newBundleDir)
                }
                return Pair(remoteBundleConfig, 0)
            }
            // Only a non-zero helper error is kept, so a null or 0 error leaves diffError null.
            if (error != null && error != 0) {
                diffError = error
            }
        } catch (e: Exception) {
            RLog.info(TAG, "hookDiffParseBundle Exception: ", e)
            // Any exception during the diff attempt is recorded as diff error 9, and the method
            // falls through to the full download.
            diffError = 9
        }

        //执行到这里,表示差分包下载解压失败
        try {
            //清空已有的bundle目录
            if (bundleDir.exists()) {
                // Both directories are deleted so the full package unpacks into a fresh bundleDir.
                // A failure while deleting is only logged.
                FileUtils.deleteFile(bundleDir)
            }
            if (newBundleDir != null && newBundleDir.exists()) {
                FileUtils.deleteFile(newBundleDir)
            }
        } catch (e: Exception) {
            RLog.error(TAG, "clear dir Exception: ", e)
        }

        RLog.debug(
            TAG,
            "download bundle start (full) ===>, bundleId: ${rnBundleInfo.id}, version: ${rnBundleInfo.version}, bundleUrl: $bundleUrl"
        )
        val startTime = System.currentTimeMillis()
        val bundleDirPathName = bundleDir.absolutePath

        //2.直接从服务器获取下载的配置信息
        val fileName = MD5Utils.getMD5String(bundleUrl) + ".zip"
        // The zip file name is the MD5 of the URL plus ".zip", so the same URL always maps to the
        // same file name inside bundleDir.
        val response = YYRnHttpService.download(
            bundleUrl, bundleDirPathName, fileName,
            false, downloadCallback = downloadCallback
        )
        RLog.debug(
            TAG,
            "download bundle (full), bundleId: ${rnBundleInfo.id}, cost: ${System.currentTimeMillis() - startTime}ms"
        )
        val resp: File? = response.data
        // Download failure is reported as code 101. The HTTP error text is the response code, or
        // the response message when the code is -1.
        if (resp == null) {
            RLog.debug(TAG, "parseBundle download fail")
            return Pair(BundleParserHelper.createEmptyConfig().apply {
                downloadErrorCode = 101
                if (response.code != -1) {
                    downloadHttpErrorCode = response.code.toString()
                } else {
                    downloadHttpErrorCode = response.message.toString()
                }
            }, diffError)
        }
        val fileSize = FileUtils.getFileSize(resp)
        val isBundleType = rnBundleInfo is BizBundle
        val unpackStartTime = System.currentTimeMillis()
        val unzip = BundleUnpacker.unpackBundle(
            resp, bundleDir, rnBundleInfo.id, rnBundleInfo.packAlgorithm,
            false, isBundleType, rnBundleInfo.loadSession ?: ""
        )
        RLog.debug(
            TAG,
            "unpack full bundle, bundleId: ${rnBundleInfo.id}, cost: ${System.currentTimeMillis() - unpackStartTime}ms"
        )
        // Unpack failure is reported as code 102; the downloaded zip is deleted only after a
        // successful unpack.
        if (!unzip) {
            RLog.debug(TAG, "parseBundle unZip fail")
            return Pair(BundleParserHelper.createEmptyConfig().apply {
                downloadErrorCode = 102
            }, diffError)
        }
        resp.delete()//删除下载的压缩包
        // downFileSize records the zip's size, which reportDownloadSuccess writes as key5.
        val bundleConfig = BundleParserHelper.parseBundleConfig(bundleDir)?.apply {
            downFileSize = fileSize.toDouble()
        }

        RLog.debug(
            TAG,
            "find Full Bundle Config Success, bundleId: ${rnBundleInfo.id}, cost: ${System.currentTimeMillis() - startTime}ms"
        )

        // A null here makes the callers report error code 0, the same as for an empty URL.
        return if (bundleConfig != null) {
            Pair(bundleConfig, diffError)
        } else null
    }

    companion object {
        private const val TAG = "YYRn-BundleParseRequest"
    }

}

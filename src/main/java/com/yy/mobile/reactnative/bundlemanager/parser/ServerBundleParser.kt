/*
 * Resolves a React Native bundle description into a BundleConfig, serving it from the local cache
 * when it qualifies and otherwise downloading it through a BundleParseRequest. Requests sit in a
 * FIFO pending list until one of five active slots frees. Each active request runs on the IO
 * dispatcher, and when it ends it frees its slot and promotes the head of the pending list.
 * Callers suspend by attaching their continuation to a request, so equal bundle infos share one
 * download. When both locks are needed, activeRequests is always locked before pendingRequests.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.BundleVersion
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleCache
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleFileUtil
import com.yy.mobile.reactnative.extends_.YYRnGlobalScope
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

class ServerBundleParser : IBundleParser<RnBundleInfo> {

    private val logTag = "YYRn-ServerBundleParser"

    /**
     * Cap on running downloads; getOrCreateRequest bypasses it when syncDownload is true, so the
     * active list can grow past five.
     */
    private val maxConcurrent: Int = 5

    /**
     * Requests whose download has been launched; guarded by its own monitor, taken before
     * pendingRequests when both are needed.
     */
    private val activeRequests: MutableList<BundleParseRequest> = mutableListOf<BundleParseRequest>()


    /**
     * Requests waiting for a slot, oldest first; pollNextRequest removes from the front.
     */
    private val pendingRequests: MutableList<BundleParseRequest> = mutableListOf<BundleParseRequest>()

    private val listeners = mutableListOf<BundleUpdateListener>()

    fun addListener(li: BundleUpdateListener) {
        synchronized(listeners) {
            listeners.add(li)
        }
    }

    fun removeListener(li: BundleUpdateListener) {
        synchronized(listeners) {
            listeners.remove(li)
        }
    }

    /**
     * Called on a cache hit in parseBizContext, so listeners get onSuccess without a preceding
     * onStart.
     */
    internal fun notifyDownloadDone(data: RnBundleInfo) {
        synchronized(listeners) {
            listeners.forEach {
                it.onSuccess(data)
            }
        }
    }

    internal fun notifyDownloadStart(data: RnBundleInfo) {
        synchronized(listeners) {
            listeners.forEach {
                it.onStart(data)
            }
        }
    }

    /**
     * Forwards the code (200 when startDownload gave a result, -1 otherwise) and the info to each
     * listener; the bundleConfig argument is not passed on.
     */
    internal fun notifyFinished(code: Int, data: RnBundleInfo, bundleConfig: BundleConfig?) {
        synchronized(listeners) {
            listeners.forEach {
                it.onError(code, data)
            }
        }
    }

    /**
     * Matches only active requests by id and version, not pending ones, and returns null at once
     * when none matches; otherwise suspends until that request resumes the continuation.
     */
    suspend fun awaitActiveRequest(id: Int, version: String): BundleConfig? {
        val info =
            synchronized(activeRequests) {
                activeRequests.find { it.bundleInfo.id == id && it.bundleInfo.version == version }
            }
        if (info == null) {
            return null
        }
        return suspendCancellableCoroutine { cont ->
            info.addListener(cont)
        }
    }

    /**
     * Like awaitActiveRequest, this ignores queued requests, so a bundle waiting for a slot
     * reports false.
     */
    fun hasActiveRequest(id: Int, version: String): Boolean {
        synchronized(activeRequests) {
            return activeRequests.any { it.bundleInfo.id == id && it.bundleInfo.version == version }
        }
    }

    /**
     * Runs in YYRnGlobalScope rather than the caller's scope, so cancelling a waiting caller does
     * not stop the download.
     */
    private fun startDownload(parseRequest: BundleParseRequest) {
        YYRnGlobalScope.launch(Dispatchers.IO) {
            val bundleInfo = parseRequest.bundleInfo
            var error: Throwable? = null
            // Any throwable from the start notification or the download becomes a null result, and
            // it is kept so it can be rethrown after the slot is released.
            val result = try {
                notifyDownloadStart(bundleInfo)
                parseRequest.startDownload()
            } catch (t: Throwable) {
                error = t
                null
            }
            if (result != null) {
                notifyFinished(200, bundleInfo, result)
            } else {
                notifyFinished(-1, bundleInfo, null)
            }
            // Free the slot and promote the next pending request, if any
            val nextRequest = synchronized(activeRequests) {
                activeRequests.remove(parseRequest)
                val size = activeRequests.size

                // The slot count is checked after removal. For example, five active downloads
                // become four, so the pending head is promoted. If sync requests had pushed the
                // count to seven, it drops to six and nothing is promoted.
                return@synchronized if (size < maxConcurrent) {
                    pollNextRequest().apply {
                        if (this != null) {
                            activeRequests.add(this)
                        }
                    }

                } else {
                    null
                }
            }
            if (nextRequest != null) {
                // This only launches another coroutine, so chained promotions do not deepen the
                // stack.
                startDownload(nextRequest)
            }
            // Rethrown only after listeners are told and the slot is freed, so a failed download
            // still lets the queue advance.
            error?.let { throw it }
        }
    }

    /**
     * Called while activeRequests is locked and takes the pendingRequests lock inside it, the same
     * order getOrCreateRequest uses. Returns null when the active list is full or nothing is
     * queued.
     */
    private fun pollNextRequest(): BundleParseRequest? {
        if (activeRequests.size < maxConcurrent) {
            val resultRequest = synchronized(pendingRequests) {
                pendingRequests.removeFirstOrNull()
            }
            if (resultRequest == null) {
                RLog.info(logTag, "empty pending request")
            }
            return resultRequest
        }
        return null
    }

    /**
     * Runs with both locks held. A pending request for an equal bundleInfo is moved over
     * unchanged, keeping its original retry, force and context values and any continuations
     * already attached. Otherwise a new request is built from the arguments.
     */
    private fun activateRequest(
        bundleInfo: RnBundleInfo,
        retry: Int,
        forceUpdate: Boolean,
        context: String
    ): BundleParseRequest {
        val bundleParseRequest =
            pendingRequests.find { it.bundleInfo == bundleInfo }?.apply {
                pendingRequests.remove(this)
            } ?: BundleParseRequest(bundleInfo).apply {
                this.retryCount = retry
                this.forceReload = forceUpdate
                this.context = context
            }
        activeRequests.add(bundleParseRequest)
        startDownload(bundleParseRequest)
        return bundleParseRequest
    }

    /**
     * An active request with an equal bundleInfo is returned as it is, and the new retry, force
     * and context values are dropped. Otherwise the request starts now when sync is asked or a
     * slot is free, and is queued when neither holds.
     */
    private fun getOrCreateRequest(
        bundleInfo: RnBundleInfo,
        retry: Int,
        syncDownload: Boolean = false,
        forceUpdate: Boolean = false,
        context: String = ""
    ): BundleParseRequest {
        synchronized(activeRequests) {
            activeRequests.find { it.bundleInfo == bundleInfo }?.let { return it }
            return synchronized(pendingRequests) {
                if (syncDownload || activeRequests.size < maxConcurrent) {
                    activateRequest(bundleInfo, retry, forceUpdate, context)
                } else {
                    queueRequest(bundleInfo, retry, forceUpdate, context)
                }
            }
        }
    }

    /**
     * Suspends until the shared request resumes the continuation with its result.
     */
    private suspend fun awaitRequest(
        bundleInfo: RnBundleInfo,
        retry: Int,
        syncDownload: Boolean = false,
        forceUpdate: Boolean = false,
        context: String = ""
    ): BundleConfig? {
        return suspendCancellableCoroutine { cont ->
            getOrCreateRequest(bundleInfo, retry, syncDownload, forceUpdate, context).addListener(
                cont
            )
        }
    }

    override suspend fun parseBiz(
        data: RnBundleInfo,
        retry: Int,
        sync: Boolean
    ): BundleConfig? {
        // Non-forced entry point; it adds an empty context and defers to parseBizContext.
        return parseBizRetry(data, retry, sync, false)
    }

    override suspend fun parseBizRetry(
        data: RnBundleInfo,
        retry: Int,
        sync: Boolean,
        forceUpdate: Boolean
    ): BundleConfig? {
        return parseBizContext(data, retry, sync, forceUpdate, "")
    }

    override suspend fun parseBizSync(
        data: RnBundleInfo,
        sync: Boolean
    ): BundleConfig? {
        // Same as parseBiz with a single retry.
        return parseBiz(data, 1, sync)
    }

    override suspend fun parseBizForced(
        data: RnBundleInfo,
        sync: Boolean,
        forceUpdate: Boolean
    ): BundleConfig? {
        // Like parseBizRetry with one retry, but it keeps the forceUpdate flag.
        return parseBizContext(data, 1, sync, forceUpdate, "")
    }

    /**
     * Decides whether a cached config may still be served during a forced update. It returns true
     * when the same id and version is downloading, and also when the version directory is missing.
     * It returns false when isValid fails or both hashes are non-empty and differ. An empty hash
     * on either side skips the comparison.
     */
    private fun checkBundleValid(bundle: BundleConfig): Boolean {
        if (hasActiveRequest(bundle.id, bundle.bundleVersion)) {
            return true
        }
        if (bundle.isValid().not()) {
            return false
        }
        val startTime = System.currentTimeMillis()
        val bundleDir = YYRnBundleFileUtil.getBundleVersionDir(bundle.id, bundle.bundleVersion, true)
        if (bundleDir == null || !bundleDir.exists()) {
            RLog.error(logTag, "checkBundleValid fail bundleDir not exist!")
            return true
        }
        val dataHash = BundleParserHelper.getBundleConfigHash(bundleDir)
        val nativeHash = MD5Utils.getFileMd5(bundle.bundle)
        if (dataHash.isNotEmpty() && nativeHash.isNotEmpty() && nativeHash != dataHash) {
            RLog.error(logTag, "checkBundleValid fail hash not match!")
            return false
        }
        RLog.info(logTag, "checkBundleValid cost: ${System.currentTimeMillis() - startTime}")
        return true
    }

    override suspend fun parseBizContext(
        data: RnBundleInfo,
        retry: Int,
        sync: Boolean,
        forceUpdate: Boolean,
        context: String
    ): BundleConfig? = withContext(Dispatchers.IO) {
        val bundleConfig =
            YYRnBundleCache.getCacheConfig(
                id = data.id,
                isBundleBiz = true
            )
        // Without forceUpdate, any cached config qualifies here; with it, the config must also
        // pass checkBundleValid. It is then served only if its BundleVersion is at least the
        // requested one.
        if (bundleConfig != null && (!forceUpdate || checkBundleValid(bundleConfig))) {
            if (BundleVersion(bundleConfig.bundleVersion) >= BundleVersion(data.version)) {
                // For biz bundles naming a newer common version, the cached config's common
                // version is advanced and committed only when that common bundle is already
                // cached. The biz config is returned from cache either way.
                if (data is BizBundle && BundleVersion(data.commonVersion) > BundleVersion(bundleConfig.commonVersion)) {
                    val cacheCommon =
                        YYRnBundleCache.findBundleConfig(version = data.commonVersion)
                    if (cacheCommon != null) {
                        RLog.info(
                            logTag,
                            "update common version id: ${data.id}, old: ${bundleConfig.commonVersion}, new: ${data.commonVersion}"
                        )
                        bundleConfig.commonVersion = data.commonVersion
                        YYRnBundleCache.commitBundleConfig(bundleConfig)
                    } else {
                        RLog.info(
                            logTag,
                            "biz ${data.id}, 依赖新common版本 ${data.commonVersion}未下载"
                        )
                    }
                }
                RLog.info(
                    logTag,
                    "parseBizBundle from cache->id: ${data.id}, version:${data.version}, cacheVer: ${bundleConfig.bundleVersion}, cacheCommonVer: ${bundleConfig.commonVersion}"
                )
                notifyDownloadDone(data)
                return@withContext bundleConfig
            }
        }
        // No qualifying cache entry, so the caller waits on a shared download with the given
        // retry, sync and force settings.
        return@withContext awaitRequest(data, retry, sync, forceUpdate, context)
    }

    override suspend fun parseCommon(data: RnBundleInfo, sync: Boolean): BundleConfig? =
        withContext(Dispatchers.IO) {
            // Common bundles must match version and id exactly in the cache; there is no ordering
            // comparison, and a miss downloads with one retry.
            val bundleConfig = YYRnBundleCache.findBundleConfig(data.version, data.id)
            if (bundleConfig != null) {
                RLog.info(
                    logTag,
                    "parseCommonBundle from cache->id:%d, version:%s",
                    data.id,
                    data.version
                )
                return@withContext bundleConfig
            }
            return@withContext awaitRequest(data, 1, sync)
        }

    /**
     * Default bundles take the non-biz cache entry for the id when its version is at least the
     * requested one. This path does no validity check and sends no listener notification.
     */
    override suspend fun parseDefault(data: RnBundleInfo, sync: Boolean): BundleConfig? =

        withContext(Dispatchers.IO) {
            val bundleConfig =
                YYRnBundleCache.getCacheConfig(
                    id = data.id,
                    isBundleBiz = false
                )
            if (bundleConfig != null && BundleVersion(bundleConfig.bundleVersion) >= BundleVersion(
                    data.version
                )
            ) {
                return@withContext bundleConfig
            }
            return@withContext awaitRequest(data, 1, sync)
        }


    /**
     * Runs with both locks held. An already queued request for an equal bundleInfo is returned
     * without updating its retry, force or context values.
     */
    private fun queueRequest(
        bundleInfo: RnBundleInfo,
        retry: Int,
        forceUpdate: Boolean,
        context: String
    ): BundleParseRequest {
        val request = pendingRequests.find { it.bundleInfo == bundleInfo }
        if (request == null) {
            return BundleParseRequest(bundleInfo).apply {
                this.retryCount = retry
                this.forceReload = forceUpdate
                this.context = context
                pendingRequests.add(this)
            }
        }
        return request
    }
}

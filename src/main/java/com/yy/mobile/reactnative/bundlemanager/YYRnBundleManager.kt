/*
 * Keeps the React Native bundle list in sync with the server and starts bundle preparation,
 * parsing and upgrades from it. A full sync runs one job on yyRnGlobalScope in a fixed order: get
 * the list (from the YYRnStore cache or a retrying HTTP request), prepare bundles on the IO
 * dispatcher, parse the startup bundles with strategy 2, then replay update checks that were
 * queued before their bundle pair was known. The full sync, the target sync and the plain fetch
 * each keep their own Job, and each relaunch cancels the previous one, so at most one of each kind
 * is running. A target sync suspends until a list is cached, through a one-shot YYRnStore
 * observer.
 */
package com.yy.mobile.reactnative.bundlemanager

import android.text.TextUtils

import com.google.gson.Gson
import com.yy.mobile.reactnative.extends_.yyRnGlobalScope
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.YYRnBundleRecorder
import com.yy.mobile.reactnative.manager.YYRnStore
import com.yy.mobile.reactnative.manager.request.YYRnHttpService
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.utils.RLog

import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

object YYRnBundleManager {
    private const val TAG = "YYRnBundleManager"

    /**
     * Upper bound for the retry backoff in delayRequestBundleList: 5 * 60 * 1000 = 300000 ms.
     */
    private const val MAX_RETRY_DELAY_MILLIS = 5 * 60 * 1000L

    /**
     * Cancelled and replaced by every syncBundleConfigInner call, so an older sync never finishes
     * after a newer one has started.
     */
    private var syncBundleConfigJob: Job? = null

    fun getSyncBundleConfigJob(): Job? = syncBundleConfigJob

    private var syncTargetBizBundleJob: Job? = null

    private var fetchBundleConfigJob: Job? = null

    /**
     * Ids whose bundle pair was missing in checkUpdateById; the set collapses duplicate ids and
     * allows adds from other threads while the set is being iterated.
     */
    private val pendingCheckUpdateIds = CopyOnWriteArraySet<Int>()

    private val uidStateObserverLazy = lazy { UidStateObserver() }
    internal val uidStateObserver by uidStateObserverLazy

    private suspend fun handlePendingCheckUpdateList() {
        // Waits 5 s after the sync's preparation and upgrade steps before replaying the queued
        // ids.
        delay(5000)
        pendingCheckUpdateIds.forEach { id ->
            RLog.warn(TAG, "handlePendingCheckUpdateList bundle: $id")
            // Ids whose pair is still missing are skipped; the empty checkFrom keeps checkUpdate
            // from reporting a download.
            YYRnStore.getBundlePair(id)?.let {
                checkUpdate(it, "")
            }
        }
    }

    private suspend fun prepareBundles(bundleListData: BundleListData) {
        withContext(Dispatchers.IO) {
            YYRnBundleInitializer.prepareBundlesForInit(bundleListData)
        }
    }

    /**
     * prepare指定bundle
     */
    private suspend fun prepareTargetBundles(bundleListData: BundleListData, targetBizId: Int) {
        withContext(Dispatchers.IO) {
            YYRnBundleInitializer.prepareTargetBundlesForInit(bundleListData, targetBizId)
        }
    }

    /**
     * Does nothing if the bundle id is already recorded, if there is no cached biz bundle info, or
     * if isBundleVersionValid is true for this version (logged as still downloading).
     */
    private fun retryUpdateBizBundle(bundleId: Int, bundleVersion: String) {
        if (YYRnBundleRecorder.containsBundleId(bundleId)) {
            RLog.warn(TAG, "retryUpdateBizBundle fail bundle has load id: $bundleId")
            return
        }
        val bizBundle = YYRnStore.getBizBundleInfo(bundleId)
        if (bizBundle == null) {
            RLog.warn(TAG, "retryUpdateBizBundle fail bundle cache not found!")
            return
        }
        if (YYRnBundleParser.isBundleVersionValid(bundleId, bundleVersion)) {
            RLog.warn(TAG, "retryUpdateBizBundle fail bundle is downloading...")
            return
        }
        yyRnGlobalScope.launch {
            YYRnBundleParser.parseBizBundleAsync(bizBundle, true)
        }
    }

    private fun syncBundleConfigInner(useCache: Boolean, clear: Boolean = false) {
        RLog.info(TAG, "syncBundleConfig useCache: $useCache, clear: $clear")
        // Cancelling first means a rapid second call replaces the first sync rather than running
        // alongside it.
        syncBundleConfigJob?.cancel()
        // Failures in the sync are only logged; the job ends without retrying and the pending ids
        // are not replayed.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            RLog.warn(TAG, "syncBundleConfig exception, ${throwable.message}")
        }
        syncBundleConfigJob = yyRnGlobalScope.launch(exceptionHandler) {
            // useCache true becomes refresh false, so a cached list is used without any network
            // request.
            val bundleListData = fetchBundleConfig(!useCache, clear)
            prepareBundles(bundleListData)
            upgradeBundleByStrategy(bundleListData)
            handlePendingCheckUpdateList()
        }
    }

    // 强制升级策略的启动必需bundle，服务端版本比内置版本新时立即解析
    private suspend fun upgradeBundleByStrategy(bundleListData: BundleListData) {
        // Only bundles whose startMode is START_NEED are considered; other bundles are left to
        // later update checks.
        for (bizBundle in bundleListData.bizBundles) {
            if (bizBundle.startMode == BizBundle.StartMode.START_NEED.value) {
                val strategy = parseUpgradeStrategy(bizBundle)
                // Strategy value 2 is the same value shouldForceUpgrade checks; an empty or
                // unparsable ext gives null and the bundle is skipped.
                if (strategy != null && strategy.strategy == 2) {
                    val builtInVersion = BundleVersion(getBuiltInBundleVersion(bizBundle.id))
                    val serverVersion = BundleVersion(bizBundle.version)
                    // Parses only when the server version is strictly newer than the built-in one;
                    // an equal or older server version just logs a warning.
                    if (serverVersion.compareTo(builtInVersion) > 0) {
                        YYRnBundleParser.parseBizBundleAsync(bizBundle, false)
                        RLog.info(TAG, "try upgrade bundle id: ${bizBundle.id}, ver: ${bizBundle.version}")
                        continue
                    }
                    RLog.warn(
                        TAG,
                        "upgrade fail, builtin bundle was newest! id: ${bizBundle.id}, v1: $builtInVersion, v2: $serverVersion"
                    )
                }
            }
        }
    }

    /**
     * Retries without a limit until a successful response with data, or until the calling job is
     * cancelled while it is delayed.
     */
    private suspend fun delayRequestBundleList(delayTimeMills: Long = 0L): BundleListData {
        if (delayTimeMills > 0L) {
            delay(delayTimeMills)
        }
        val response = YYRnHttpService.requestBundleList()
        val data = response.data
        if (response.isSuccess() && data != null) {
            RLog.info(TAG, "requestBundleList success")
            return data
        }
        // 失败后按指数退避重试
        val nextDelayTime = delayTimeMills * 2
        // Trace: the first call uses 0 ms; after a failure, 0 * 2 = 0 becomes 2000. Later delays
        // double: 4000, 8000 and so on up to 256000. The next doubling, 512000, is capped at
        // 300000, and every retry after that also waits 300000.
        return if (nextDelayTime <= 0L) {
            RLog.info(TAG, "delayRequestBundleList retry->nextDelayTime->2000")
            delayRequestBundleList(2000L)
        } else if (nextDelayTime >= MAX_RETRY_DELAY_MILLIS) {
            RLog.info(TAG, "delayRequestBundleList retry->nextDelayTime->300000")
            delayRequestBundleList(MAX_RETRY_DELAY_MILLIS)
        } else {
            RLog.info(TAG, "delayRequestBundleList retry->nextDelayTime->$nextDelayTime")
            delayRequestBundleList(nextDelayTime)
        }
    }

    /**
     * With refresh false and a cached list, no request is made. Otherwise the new list is stored
     * in YYRnStore before it is returned.
     */
    private suspend fun fetchBundleConfig(refresh: Boolean, clear: Boolean): BundleListData {
        val cachedData = YYRnStore.cachedBundleList
        if (!refresh && cachedData != null) {
            return cachedData
        }
        val data = delayRequestBundleList()
        // Deletes discarded bundles using the new list, before that list replaces the cached one.
        if (clear) {
            YYRnBundleCache.deleteDiscardBundles(data)
        }
        YYRnStore.updateBundleListData(data)
        return data
    }

    // 缓存为空时挂起，直到列表数据写入
    private suspend fun getCacheBundleListData(): BundleListData {
        val data = YYRnStore.cachedBundleList
        if (data != null) {
            return data
        }
        return suspendCancellableCoroutine { continuation ->
            lateinit var observer: androidx.lifecycle.Observer<BundleListData>
            observer = androidx.lifecycle.Observer<BundleListData> { bundleListData ->
                YYRnStore.removeObserver(observer)
                // The guard stops a resume after cancellation, since resuming a continuation twice
                // throws.
                if (continuation.isActive) {
                    continuation.resume(bundleListData)
                }
            }
            // Unregisters the observer if the waiting job is cancelled before any list arrives.
            continuation.invokeOnCancellation {
                YYRnStore.removeObserver(observer)
            }
            // Registered only after the cancellation handler is in place.
            YYRnStore.observe(observer)
        }
    }

    /**
     * When isAutoLoad is false, the call does nothing.
     */
    fun retryUpdateBizBundleById(bundleId: Int, bundleVersion: String, isAutoLoad: Boolean) {
        if (isAutoLoad) {
            retryUpdateBizBundle(bundleId, bundleVersion)
        }
    }

    fun retryUpdateBundleConfig(bundleConfig: BundleConfig, isAutoLoad: Boolean) {
        if (isAutoLoad) {
            retryUpdateBizBundle(bundleConfig.id, bundleConfig.bundleVersion)
        }
    }

    /**
     * When no loginStateProxy is configured, the call only logs.
     */
    fun registerUidState() {
        YYReactInstanceManager.config.loginStateProxy?.let { loginStateProxy ->
            yyRnGlobalScope.launch {
                loginStateProxy.apply {
                    observeUidState(this)
                }
            }
        } ?: RLog.info(TAG, "loginStateProxy is null")
    }

    /**
     * Registers for uid changes, then runs a full sync that prefers the cached list.
     */
    fun resetAndSync() {
        registerUidState()
        syncBundleConfigInner(true)
    }

    fun syncBundleConfig(useCache: Boolean) {
        syncBundleConfigInner(useCache)
    }

    /**
     * 同步指定bundle
     */
    fun syncTargetBizBundle(targetBundleId: Int) {
        // Only the latest target sync keeps running; an earlier one is cancelled even if it is
        // still waiting for the list.
        syncTargetBizBundleJob?.cancel()
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            RLog.warn(TAG, "syncTargetBizBundle targetId: $targetBundleId exception, ${throwable.message}")
        }
        syncTargetBizBundleJob = yyRnGlobalScope.launch(exceptionHandler) {
            // Suspends until a list exists, so this can be called before the first full sync
            // finishes.
            val bundleListData = getCacheBundleListData()
            prepareTargetBundles(bundleListData, targetBundleId)
        }
    }

    fun checkUpdateById(id: Int, checkFrom: String) {
        // Unknown ids are queued and checked again by handlePendingCheckUpdateList after the next
        // full sync.
        YYRnStore.getBundlePair(id)?.let { checkUpdate(it, checkFrom) } ?: run {
            pendingCheckUpdateIds.add(id)
            RLog.warn(TAG, "checkUpdate fail bundle: $id")
        }
    }

    private fun checkUpdate(bundlePair: Pair<BizBundle, CommonBundle>, checkFrom: String) {
        yyRnGlobalScope.launch(Dispatchers.IO) {
            val (bizBundle, commonBundle) = bundlePair
            val id = bizBundle.id
            // Skipped when isBundleVersionValid is true for the server version, which is logged as
            // still downloading.
            if (YYRnBundleParser.isBundleVersionValid(id, bizBundle.version)) {
                RLog.warn(
                    TAG, "checkUpdate fail, bundle[$id] version: ${bizBundle.version} is downloading!"
                )
                return@launch
            }
            val bundleConfig = YYRnBundleCache.getCacheConfig(id, true)
            // Example: cached config 1.2.0 and server 1.2.0 means the cached config is parsed with
            // no download; cached 1.1.0 falls through to parseBizBundleAsync.
            if (bundleConfig != null && bundleConfig.bundleVersion == bizBundle.version) {
                YYRnBundleInitializer.parseBundleConfig(bizBundle, commonBundle, bundleConfig)
                return@launch
            }
            // 需要升级
            YYRnBundleParser.parseBizBundleAsync(bizBundle, true)
            // Only calls with a non-empty checkFrom report the download; pending replays pass an
            // empty string.
            if (checkFrom.isNotEmpty()) reportBundleDownload(bizBundle)
        }
    }

    fun fetchBundleConfig() {
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            RLog.warn(TAG, "fetchBundleConfig exception, ${throwable.message}")
        }
        fetchBundleConfigJob?.cancel()
        // Always goes to the network and never deletes discarded bundles; unlike a full sync, it
        // neither prepares nor upgrades bundles.
        fetchBundleConfigJob = yyRnGlobalScope.launch(exceptionHandler) {
            fetchBundleConfig(true, false)
        }
    }

    fun getBizBundleVersion(id: Int): String? {
        // Null when no list is cached or the id is not in it.
        return YYRnStore.cachedBundleList?.bizBundles?.find { it.id == id }?.version
    }

    fun getBuiltInBundleVersion(id: Int): String? {
        return YYReactInstanceManager.getBuiltInBundleConfig(id)?.commonVersion
    }

    /**
     * 获取服务端返回的某个biz的升级策略
     */
    fun getUpgradeStrategy(id: Int): BundleUpgradeStrategy? {
        return YYRnStore.cachedBundleList?.let {
            // The ext field is read as BundleUpgradeStrategy JSON; malformed JSON gives null
            // instead of throwing.
            it.bizBundles.find { bizBundle -> bizBundle.id == id }?.ext?.let { ext ->
                return runCatching {
                    Gson().fromJson(ext, BundleUpgradeStrategy::class.java)
                }.getOrNull()
            }
        }
    }

    fun parseUpgradeStrategy(bundle: BizBundle): BundleUpgradeStrategy? {
        // An empty or null ext gives null without calling Gson.
        return if (TextUtils.isEmpty(bundle.ext)) {
            null
        } else {
            runCatching {
                Gson().fromJson(
                    bundle.ext,
                    BundleUpgradeStrategy::class.java
                )
            }.getOrNull()
        }
    }

    fun getBundleFile(id: Int, isBizBundle: Boolean): File? {
        return YYRnBundleCache.getCacheConfig(id, isBizBundle)?.bundle
    }

    fun getBundleVersion(id: Int, isBizBundle: Boolean): String? {
        return YYRnBundleCache.getCacheConfig(id, isBizBundle)?.bundleVersion
    }

    fun shouldForceUpgrade(bundleId: Int?): Boolean {
        // A null, zero or negative id, or one with no strategy, gives false.
        if (bundleId?.let { it > 0 } == true) {
            val strategy = getUpgradeStrategy(bundleId)
            strategy?.let {
                return it.strategy == 2
            }
        }
        return false
    }

    /** Parses the server pair of a bundle id: the biz bundle, then the common bundle it runs on. */
    suspend fun completeBundleConfigLoad(
        bizId: Int,
        extendRunArgs: com.yy.mobile.reactnative.manager.ExtendRunArgs,
        bundlePair: Pair<BizBundle, CommonBundle>
    ): Pair<BundleConfig, BundleConfig>? {
        // The biz config is parsed first; if either parse gives null, the whole result is null and
        // no partial pair is returned.
        val bizConfig = com.yy.mobile.reactnative.manager.parseBizBundleWithArgs(bundlePair, extendRunArgs) ?: return null
        val commonConfig = com.yy.mobile.reactnative.manager.parseCommonBundleConfig(bundlePair) ?: return null
        RLog.info(TAG, "completeBundleConfigLoad id: %d", bizId)
        return bizConfig to commonConfig
    }

    fun reportBundleDownload(bizBundle: BizBundle) {
        // Fire-and-forget on the IO dispatcher: the caller neither waits for the report nor sees
        // its result.
        yyRnGlobalScope.launch(Dispatchers.IO) {
            YYRnHttpService.reportDownload(bizBundle)
        }
    }
}

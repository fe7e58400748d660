/*
 * Keeps a bounded list of preloaded React Native instances and hands them to launchers, and also
 * starts background parsing of built-in business and common bundles. Instances enter the list
 * through preloadInstance or preloadInstanceWithCallback and are started in the global coroutine
 * scope. pullInstance removes a matching instance, obtains its manager and returns it only if
 * checkPreloadVersion accepts the loaded bundle; otherwise it destroys the manager. All access to
 * preloadInstances synchronizes on the list itself. The private find and match helpers take no
 * lock, so callers must already hold it. Update callbacks with code 200 forward the new bundle
 * version to the instance with that bundle id.
 */
package com.yy.mobile.reactnative.manager.preload

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JSExceptionHandler
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUnpacker
import com.yy.mobile.reactnative.bundlemanager.parser.BundleUpdateListener
import com.yy.mobile.reactnative.extends_.destroyOnJsQueueThread
import com.yy.mobile.reactnative.extends_.getLoadedBundleInfo
import com.yy.mobile.reactnative.extends_.getYYRnGlobalScope
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.RnBundleInfo
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog

import java.util.UUID

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PreloadManager : BundleUpdateListener {

    private const val TAG = "PreloadManager"
    private val preloadInstances = ArrayList<PreloadReactInstance>()
    private const val MAX_PRELOAD_COUNT = 4  // 最多预加载的实例个数

    private var checkJob: Job? = null
    private fun checkPreloadInstance() {
        checkJob?.cancel()
        checkJob = getYYRnGlobalScope().launch {
            delay(5 * 1000)
            if (preloadInstances.isNullOrEmpty()) {
                throw RuntimeException("Preload RN instance has not be used!")
            }
        }
    }

    /**
     * Returns false for a null manager or a missing first biz config. Otherwise it returns true
     * when no latest version is known, when the versions match, or when the upgrade strategy is
     * not 2. Example: latest "2.0", loaded "1.0", strategy 2 gives false, so pullInstance drops
     * the instance.
     */
    private fun checkPreloadVersion(reactInstanceManager: ReactInstanceManager?): Boolean {
        if (reactInstanceManager == null) {
            return false
        }

        val instanceVer =
            reactInstanceManager.getLoadedBundleInfo()?.getBizConfigArray()?.getOrNull(0)
                ?: return false
        val latestVer = YYRnBundleManager.getBizBundleVersion(instanceVer.id)
        val version = instanceVer.bundleVersion
        val preload = YYRnBundleManager.getUpgradeStrategy(instanceVer.id)?.strategy == 2
        RLog.info(TAG, "checkPreloadVersion v1: $latestVer, v2: $version, $preload")
        return (latestVer.isNullOrEmpty() || latestVer == version || !preload)
    }

    /**
     * Returns the first instance whose bundle id matches, or null.
     */
    private fun findInstanceById(id: Int): PreloadReactInstance? {
        preloadInstances.forEach {
            if (it.matchesBundleId(id)) {
                return it
            }
        }

        return null
    }

    private fun hasMatchingInstance(loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo): Boolean {
        preloadInstances.forEach {
            if (it.matchesLoadInfo(loadInfo)) {
                return true
            }
        }
        return false
    }

    /**
     * Only the first instance with this bundle id receives the new version.
     */
    private fun updatePreloadInstance(bundleId: Int, bundleVersion: String) {
        synchronized(preloadInstances) {
            findInstanceById(bundleId)?.let {
                it.setUpdatedBundleInfo(bundleId, bundleVersion)
                RLog.info(TAG, "try update preload ins id: $bundleId, ver: $bundleVersion")
            }
        }
    }

    /**
     * Every code other than 200 is ignored here.
     */
    override fun onError(code: Int, data: RnBundleInfo) {
        if (code == 200) {
            updatePreloadInstance(data.id, data.version)
        }
    }

    /**
     * Returns the key of the first built-in bundle whose bizAlias equals path, or -1. The error is
     * logged only when builtInBundles is null, because forEach itself never yields null.
     */
    fun getBuiltinBizBundleId(path: String): Int {
        YYReactInstanceManager.config.builtInBundles?.forEach {
            if (it.value.bizAlias == path) {
                return it.key
            }
        }?: RLog.error(TAG, "getBuiltinBizBundleId fail $path")
        return -1
    }

    // check preload
    fun isPreloaded(loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo): Boolean {
        synchronized(preloadInstances) {
            return hasMatchingInstance(loadInfo)
        }
    }

    // preload biz bundle
    fun preloadBundleById(id: Int) {
        val builtinBiz = YYReactInstanceManager.config.builtInBundles
        val config = builtinBiz?.get(id)

        // An unknown id only logs an error; no parsing starts.
        if (config != null) {
            val algrithm = BundleUnpacker.getPackAlgorithm(config.bizAlias, "PreloadManager#preloadBundle")
            RLog.info(TAG, "preloadBizBundle: id: $id, biz: ${config.bizAlias}")
            // Parsing runs asynchronously, and each call passes a fresh random UUID string as the
            // last argument.
            getYYRnGlobalScope().launch {
                YYRnBundleParser.parseFileBundle(
                    config.bizAlias,
                    algrithm,
                    id,
                    UUID.randomUUID().toString()
                )
            }
        } else {
            RLog.error(TAG, "preloadBundle fail id: $id")
        }
    }

    fun preloadBizBundleByPath(path: String) {
        val id = getBuiltinBizBundleId(path)
        RLog.info(TAG, "preloadBizBundle: id: $id, path: $path")
        // The -1 returned for an unknown path fails this check, and so does an id of 0.
        if (id > 0) {
            val algrithm = BundleUnpacker.getPackAlgorithm(path, "PreloadManager#preloadBizBundle")
            getYYRnGlobalScope().launch {
                YYRnBundleParser.parseFileBundle(
                    path,
                    algrithm,
                    id,
                    UUID.randomUUID().toString()
                )
            }
        }
    }

    // preload the common bundle of the first built-in bundle
    fun preloadDefaultCommonBundle() {
        val builtinBiz = YYReactInstanceManager.config.builtInBundles
        if (builtinBiz.isNullOrEmpty()) {
            RLog.error(TAG, "preloadCommonBundle fail")
        } else {
            // Uses the commonAlias of the first entry in the map's iteration order.
            preloadCommonBundle(builtinBiz.values.first().commonAlias)
        }
    }

    // preload common bundle
    fun preloadCommonBundle(path: String) {
        RLog.info(TAG, "preloadCommonBundle $path")
        val algrithm = BundleUnpacker.getPackAlgorithm(path, "PreloadManager#preloadCommonBundle")
        getYYRnGlobalScope().launch {
            YYRnBundleParser.parseCommonFile(path, null, algrithm, UUID.randomUUID().toString())
        }
    }

    fun preloadInstance(loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo) {
        synchronized(preloadInstances) {
            // A duplicate request, or a request made once four instances are held, returns without
            // doing anything.
            if (hasMatchingInstance(loadInfo) || preloadInstances.size >= MAX_PRELOAD_COUNT) {
                return
            }

            loadInfo.isPreload = true
            val insManager = PreloadReactInstance(loadInfo)
            // The instance is listed before start() finishes, so isPreloaded already reports true
            // while it is still loading.
            preloadInstances.add(insManager)

            getYYRnGlobalScope().launch {
                insManager.start()
            }
        }
    }

    fun preloadInstanceWithCallback(
        loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo,
        callback: ((Boolean) -> Unit)? = null
    ) {
        synchronized(preloadInstances) {
            // This check runs before the matching loop. A full list therefore reports false even
            // when a matching instance already exists.
            if (preloadInstances.size >= MAX_PRELOAD_COUNT) {
                callback?.invoke(false)
                return
            }

            preloadInstances.forEach {
                if (it.matchesLoadInfo(loadInfo)) {
                    // A ready instance answers at once. Otherwise the callback is stored on the
                    // instance, replacing any callback set earlier.
                    if (it.isAvailable()) {
                        callback?.invoke(true)
                    } else {
                        it.callback = callback
                    }
                    RLog.info(TAG, "preloadInstance task exist, just waiting...")
                    return
                }
            }

            loadInfo.isPreload = true
            val instance = PreloadReactInstance(loadInfo)
            preloadInstances.add(instance)

            getYYRnGlobalScope().launch {
                instance.start(callback)
            }
        }
    }

    suspend fun pullInstance(
        loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo,
        errorHandler: JSExceptionHandler?
    ): ReactInstanceManager? {
        var preloadInstance: PreloadReactInstance? = null
        // Finding and removing under one lock ensures that two callers never take the same
        // instance.
        synchronized(preloadInstances) {
            for (it in preloadInstances) {
                if (it.matchesLoadInfo(loadInfo)) {
                    preloadInstance = it
                    preloadInstances.remove(it)
                    break
                }
            }
        }

        // Runs outside the lock, because the instance has already left the list.
        val manager = preloadInstance?.getReactInstanceManager(errorHandler)
        // check if the latest version is available, especially when using strategy 2
        // then we use preload instance, otherwise drop and return null to caller
        if (checkPreloadVersion(manager)) {
            return manager
        } else {
            // A rejected manager is destroyed using the bundle id, or -1 when none is set, and the
            // caller receives null.
            manager?.destroyOnJsQueueThread(false, loadInfo.bundleId ?: -1)
            return null
        }
    }

}

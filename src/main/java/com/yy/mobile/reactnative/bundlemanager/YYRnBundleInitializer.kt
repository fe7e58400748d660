package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.background.BackgroundLoadManager
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Prepares the bundles of a fresh bundle list: resident bundles start in the background, bundles marked
 * START_INIT are downloaded and unpacked with the common bundles they need, and a cached config that
 * matches the server's version is taken as it is.
 */
internal object YYRnBundleInitializer {
    private const val TAG = "YYRnBundleManager"

    suspend fun prepareBundlesForInit(bundleListData: BundleListData) {
        BackgroundLoadManager.start(bundleListData)
        val initBundles = bundleListData.bizBundles.filter { it.getStartMode() == BizBundle.StartMode.START_INIT }
        if (initBundles.isEmpty()) return
        val commonVersions = initBundles.map { it.commonVersion }.distinct()
        coroutineScope {
            val jobs = bundleListData.commonBundles.filter { it.version in commonVersions }
                .distinctBy { it.version }
                .map { async { runCatching { prepareCommonBundle(it) }.getOrNull() } } +
                    initBundles.map { async { runCatching { prepareTargetBizBundle(it) }.getOrNull() } }
            val ready = jobs.awaitAll().count { it != null }
            RLog.info(TAG, "prepareBundlesForInit %d of %d ready", ready, jobs.size)
        }
    }

    suspend fun prepareTargetBundlesForInit(bundleListData: BundleListData, targetBizId: Int) = coroutineScope {
        prepareTargetBundlesScope(bundleListData, targetBizId)
    }

    fun parseBundleConfig(bizBundle: BizBundle, commonBundle: CommonBundle, bundleConfig: BundleConfig) {
        bundleConfig.commonVersion = commonBundle.version
        YYRnBundleCache.commitBundleConfig(bundleConfig)
        RLog.info(TAG, "bundle[%d] %s is up to date", bizBundle.id, bizBundle.version)
    }
}

/*
 * Refreshes bundle config on the Default dispatcher. It gets one bundle list, either freshly
 * fetched or from cache, and hands that same list to the background loader, to preparation and to
 * strategy-based upgrade, in that order, before draining the pending update-check list.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.RnCoreVersionChecker
import com.yy.mobile.reactnative.manager.background.BackgroundLoadManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun syncBundleConfigInnerBlock(clear: Boolean, useCache: Boolean) {
    withContext(Dispatchers.Default) {
        if (clear) {
            //清理过版本，拉取最新版本
            RnCoreVersionChecker.checkRnCoreVersionAsync()
        }
        // The old fetch job is cancelled only on the fetch path; the cached path leaves it alone.
        if (!useCache) {
            YYRnBundleManager.getFetchBundleConfigJob()?.cancel()
        }
        //获取BundleListData
        val bundleListData = if (!useCache) {
            // The fetch is told not to save the fetched list to cache.
            YYRnBundleManager.fetchBundleConfig(
                cancelJobIfStillActive = true,
                saveBundleListDataToCache = false
            )
        } else {
            YYRnBundleManager.getCacheBundleListData()
        }
        //启动后台加载管理器
        BackgroundLoadManager.start(bundleListData)
        //准备bundle
        YYRnBundleManager.prepareBundles(bundleListData)
        //按策略升级bundle
        YYRnBundleManager.upgradeBundleByStrategy(bundleListData)
        //处理待检查更新列表
        YYRnBundleManager.handlePendingCheckUpdateList()
    }
}

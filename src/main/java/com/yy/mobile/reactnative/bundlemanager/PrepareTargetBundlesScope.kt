/*
 * Pre-downloads a target business bundle plus the common bundles the whole business list depends
 * on. After checking the target's start mode, it picks one common bundle per needed version, runs
 * each download as an async child of the caller's scope, and waits for all of them.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 预下载目标业务包以及业务列表所依赖的基础包。
 *
 * @param bundleListData 业务列表数据。
 * @param targetBizId 目标业务包的ID。
 */
internal suspend fun CoroutineScope.prepareTargetBundlesScope(bundleListData: BundleListData, targetBizId: Int) {
    val targetBizBundle = bundleListData.bizBundles.find { it.id == targetBizId }
    // A missing id or any other start mode just logs a warning and returns without downloading
    // anything.
    if (targetBizBundle == null || targetBizBundle.getStartMode() != BizBundle.StartMode.START_NEED_SUPT_PRE_DOWNLOAD) {
        RLog.warn("YYRnBundleManager", "prepareTargetBundles skip, targetBizId: $targetBizId not support pre download")
        return
    }
    RLog.info("YYRnBundleManager", "prepareTargetBundles start, targetBizId: $targetBizId")

    val preLoadJobList = mutableListOf<Deferred<Any?>>()
    // 筛选出业务包所依赖的基础包（每个版本只取一次）
    val targetCommonVersionList = bundleListData.bizBundles.map { it.commonVersion }.distinct().toMutableList()
    // remove succeeds only once per version, so versions [1, 2] against common bundles v1, v1, v3
    // keep only the first v1.
    val targetCommonBundleList =
        bundleListData.commonBundles.filter { targetCommonVersionList.remove(it.version) }

    // 预下载任务
    targetCommonBundleList.forEach {
        // 预下载基础包
        preLoadJobList.add(async { prepareCommonBundle(it) })
    }
    preLoadJobList.add(
        async {
            // 预下载目标业务包
            prepareTargetBizBundle(targetBizBundle)
        },
    )
    preLoadJobList.awaitAll()
    RLog.info("YYRnBundleManager", "prepareTargetBundles complete, targetBizId: $targetBizId")
}

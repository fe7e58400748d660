/*
 * Runs target-specific bundle preparation for one business id, using the bundle list already held
 * in the store.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.YYRnStore
import com.yy.mobile.reactnative.utils.RLog

/**
 * 包装 [YYRnBundleManager.prepareTargetBundles] 的调用过程
 * @param targetBizId 同步的目标业务id
 */
internal suspend fun syncTargetBizBundleBlock(targetBizId: Int) {
    val bundleListData = YYRnStore.getBundleListData()
    // With no stored list there is nothing to prepare, so the call logs a warning and ends.
    if (bundleListData == null) {
        RLog.warn("YYRnBundleManager", "syncTargetModeBundles targetBizId: $targetBizId failed, null bundleListData")
        return
    }
    YYRnBundleManager.prepareTargetBundles(bundleListData, targetBizId)
}

/*
 * Parses, in parallel, the common bundles that biz bundles depend on and the biz bundles whose
 * start mode is START_INIT, then suspends until every parse ends. Each parse is an async child of
 * the receiver scope.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.BundleListData
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * 初始化准备两个层级的bundle
 */
internal suspend fun CoroutineScope.prepareBundles(bundleListData: BundleListData) {
    RLog.info("YYRnBundleManager", "prepareBundles start")
    val deferredList = mutableListOf<Deferred<BundleConfig?>>()

    //找到bizBundle需要依赖的commonBundle。
    val commonBundlesForInitBizBundle = bundleListData.bizBundles.map {
        it.commonVersion
    }.distinct().toMutableList()

    val targetCommonBundles = mutableListOf<CommonBundle>()
    bundleListData.commonBundles.forEach {
        // remove succeeds only once per needed version, so commons with versions a, a, b against
        // needed versions a, b add only the first a and then b.
        if (commonBundlesForInitBizBundle.remove(it.version)) {
            targetCommonBundles.add(it)
        }
    }
    for (e in targetCommonBundles) {
        deferredList.add(
            async {
                prepareCommonBundle(e)
            }
        )
    }


    val targetBizBundles = bundleListData.bizBundles.filter {
        it.startMode == BizBundle.StartMode.START_INIT.value
    }
    for (e in targetBizBundles) {
        deferredList.add(
            async {
                prepareBizBundle(e)
            }
        )
    }

    // Waits for every parse; if any parse throws, this call throws.
    deferredList.awaitAll()

    RLog.info("YYRnBundleManager", "prepareBundles complete")

}

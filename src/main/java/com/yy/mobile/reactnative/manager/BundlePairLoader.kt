/*
 * Fetches a bundle's business and common pair from YYRnStore, passing the cache flag through
 * unchanged.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle

internal suspend fun loadBundlePair(
    bundleId: Int,
    useCache: Boolean
): Pair<BizBundle, CommonBundle>? {
    return YYRnStore.getBundle(bundleId, useCache)
}

/*
 * Forces a re-parse of a cached business bundle, flagged as a foreground, non-automatic check.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle

/**
 * 更新已存在的业务包配置。
 *
 * @param cacheBundle 已存在的业务包配置。
 */
internal suspend fun retryUpdateBizBundle(cacheBundle: BizBundle) {
    YYRnBundleParser.parseBizBundleForced(cacheBundle, isAutoCheck = false, isForeground = true)
}

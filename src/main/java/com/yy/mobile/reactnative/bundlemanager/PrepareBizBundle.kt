/*
 * Parses one biz bundle asynchronously with flag false, returning its config or null.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.BizBundle

internal suspend fun prepareBizBundle(bundle: BizBundle): BundleConfig? {
    return YYRnBundleParser.parseBizBundleAsync(bundle, false)
}

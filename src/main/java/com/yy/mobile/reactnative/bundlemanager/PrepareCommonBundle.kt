/*
 * Parses one common bundle with flag false, returning its config or null.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.CommonBundle

internal suspend fun prepareCommonBundle(bundle: CommonBundle): BundleConfig? {
    return YYRnBundleParser.parseCommonBundle(bundle, false)
}

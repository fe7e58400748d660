/*
 * Makes the same parser call as prepareCommonBundle, returning the common bundle's config or null.
 */
package com.yy.mobile.reactnative.bundlemanager

import com.yy.mobile.reactnative.manager.request.data.CommonBundle

internal suspend fun prepareTargetCommonBundle(bundle: CommonBundle): BundleConfig? {
    return YYRnBundleParser.parseCommonBundle(bundle, false)
}

/*
 * Parses the common half of a business/common pair, so the pair's second element must be non-null
 * or `!!` throws NullPointerException.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle

suspend fun parseCommonBundleConfig(bundlePair: Pair<BizBundle, CommonBundle?>): BundleConfig? {
    return YYRnBundleParser.parseCommonBundle(bundlePair.second!!)
}

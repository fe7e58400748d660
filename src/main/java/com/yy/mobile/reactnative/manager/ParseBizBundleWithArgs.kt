/*
 * Parses the business half of the bundle pair into a BundleConfig, passing the configured
 * load-retry count and the context from the run arguments; the common half is not read here.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle

suspend fun parseBizBundleWithArgs(
    bundlePair: Pair<BizBundle, CommonBundle?>,
    extendRunArgs: ExtendRunArgs
): BundleConfig? {
    return YYRnBundleParser.parseBizBundle(
        bundlePair.first, YYReactInstanceManager.config.loadBundleRetryCnt,
        extendRunArgs.context
    )
}

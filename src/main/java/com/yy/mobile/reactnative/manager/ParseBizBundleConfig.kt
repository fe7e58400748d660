/*
 * Parses a business bundle file into a BundleConfig, passing the optional bundleId and the load
 * session from the run arguments.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser

suspend fun parseBizBundleConfig(
    bizBundleFile: String,
    bundleId: Int?,
    extendRunArgs: ExtendRunArgs
): BundleConfig? {
    return YYRnBundleParser.parseBizFile(bizBundleFile, bundleId, extendRunArgs.loadSession)
}

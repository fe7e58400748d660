/*
 * Parses a JS bundle file into a nullable BundleConfig and hands the work to YYRnBundleParser.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser

suspend fun parseBundleFile(jsBundleFile: String): BundleConfig? {
    return YYRnBundleParser.parseFile(jsBundleFile)
}

/*
 * Builds the common bundle config that a business bundle needs. It first parses the given common
 * file against the bundle's commonVersion. Only when that gives null does it parse the stored
 * common bundle of that version, and it returns null if both fail.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleParser

suspend fun createCommonBundleConfig(commonBundleFile: String, bizBundle: BundleConfig, extendRunArgs: ExtendRunArgs): BundleConfig? {
    var commonBundleConfig = YYRnBundleParser.parseCommon(commonBundleFile, bizBundle.commonVersion, extendRunArgs.loadSession)
    if (commonBundleConfig == null) {
        // 解析失败时，从存储中取对应版本的 Common 包再解析
        val bizBundleResult = YYRnStore.getCommon(bizBundle.commonVersion)
        bizBundleResult?.let {
            commonBundleConfig = YYRnBundleParser.parseCommonBundle(bizBundleResult)
        }
    }
    return commonBundleConfig
}

/*
 * Parses the business and common configs of a bundle pair concurrently on the default dispatcher,
 * returning them as a (business, common) pair, or logging, reporting a load failure and returning
 * null if either parse yields null.
 */
package com.yy.mobile.reactnative.manager

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.manager.request.data.BizBundle
import com.yy.mobile.reactnative.manager.request.data.CommonBundle
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext

internal suspend fun fetchBundleConfig(
    bundleId: Int,
    extendRunArgs: ExtendRunArgs,
    bundlePair: Pair<BizBundle, CommonBundle>
): Pair<BundleConfig, BundleConfig>? {
    return withContext(Dispatchers.Default) {
        // awaitAll keeps list order, so after filterNotNull a size of 2 means both parses
        // succeeded, with business at index 0 and common at 1.
        val result = listOf(
            async { parseBizConfig(bundlePair, extendRunArgs) },
            async { parseCommonConfig(bundlePair) }
        )
            .awaitAll().filterNotNull()
        when {
            result.size == 2 -> {
                result[0] to result[1]
            }
            else -> {
                // One failed parse leaves one element and lands here; the report carries only the
                // bundle id and preload flag.
                RLog.info("YYRn-YYReactInstanceManager", "getBundleConfig parse bundle fail->bundleId:$bundleId")
                BundleLoadTrace.reportLoadResult(
                    "ct_res_loadresult_statistics",
                    message = "",
                    extendRunArgs = "",
                    bundleId = "$bundleId",
                    version = "",
                    result = 1,
                    errorCode = 203,
                    isPreload = extendRunArgs.isPreload
                )
                null
            }
        }
    }
}

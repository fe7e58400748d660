/*
 * Holds Gson-mapped bundle lists, with a step that sets each business bundle's common version to
 * an existing common bundle.
 */
package com.yy.mobile.reactnative.manager.request.data

import com.google.gson.annotations.SerializedName
import com.yy.mobile.reactnative.bundlemanager.BundleVersion

class BundleListData {
    @SerializedName("commonInfos")
    var commonBundles: List<CommonBundle> = emptyList()

    @SerializedName("bizInfos")
    var bizBundles: List<BizBundle> = emptyList()

    /**
     * 校准业务组件中的通用包版本：取不低于其依赖版本的最小通用包版本，
     * 保证业务组件中引用的通用包存在
     */
    fun alignBizBundleVersions() {
        val commonVersions = commonBundles.map { BundleVersion(it.version) }
            .sortedWith { version, other -> version.compareTo(other) }
        bizBundles.forEach { bizBundle ->
            val bizVersion = BundleVersion(bizBundle.commonVersion)
            // Ascending order makes the first match the smallest version at or above the
            // requirement: commons 1.0, 1.2, 2.0 with 1.1 give 1.2, and if none is high enough the
            // value is unchanged.
            commonVersions.firstOrNull { it.compareTo(bizVersion) >= 0 }?.versionString?.let {
                bizBundle.commonVersion = it
            }
        }
    }
}

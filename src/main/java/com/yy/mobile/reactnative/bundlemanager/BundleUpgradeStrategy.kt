/*
 * Holds an upgrade strategy code whose values match STRATEGY_SILENT, STRATEGY_OPTIONAL and
 * STRATEGY_FORCE, plus a title, text and bundle diff configs.
 */
package com.yy.mobile.reactnative.bundlemanager

import androidx.annotation.Keep

@Keep
data class BundleUpgradeStrategy(
    /**
     * 0: 静默更新
     * 1: 询问更新
     * 2：强制更新
     */
    val strategy: Int = 0,
    val title: String = "",
    val text: String = "",
    val bundleDiffList: MutableList<BundleDiffConfig>? = mutableListOf()
) {
    override fun toString(): String {
        return "[$strategy, $title, $text, $bundleDiffList]"
    }
}

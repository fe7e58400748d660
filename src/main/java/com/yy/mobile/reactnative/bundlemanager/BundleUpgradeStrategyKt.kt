@file:JvmName("BundleUpgradeStrategyKt")

package com.yy.mobile.reactnative.bundlemanager

/**
 * 更新策略：静默更新
 */
const val STRATEGY_SILENT = 0

/**
 * 更新策略：询问更新
 */
const val STRATEGY_OPTIONAL = 1

/**
 * 更新策略：强制更新
 */
const val STRATEGY_FORCE = 2

/*
 * Prepares React Native's new architecture on the object's first access, using the enabled flag
 * from the configuration. When enabled, it loads the default entry point, logs the time taken, and
 * logs rather than throws any failure. The flag is cached, and loadLibraries uses it later to
 * decide whether to load more native libraries. getLocalData is static for Java callers and reads
 * values from the host data provider.
 */
package com.yy.mobile.reactnative.manager.newarch

import androidx.annotation.Keep

import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.utils.RLog

@Keep
object YYNewArchitectureEntryPoint {

    private const val TAG = "YYNewArchitectureEntryPoint"

    private val useNewArch: Boolean
    init {
        val newArchEnabled = YYReactInstanceManager.requireConfig().isNewArchitectureEnabled()
        useNewArch = newArchEnabled
        if (newArchEnabled) {
            try {
                val costStart = System.currentTimeMillis()

                DefaultNewArchitectureEntryPoint.load(
                    true,
                    true,
                    YYReactInstanceManager.requireConfig().dynamicLibraryNameList?.firstOrNull() ?: "appmodules"
                )

                RLog.info(TAG, "init cost: %d", System.currentTimeMillis() - costStart)
            } catch (tr: Throwable) {
                RLog.error(TAG, "init error", tr)
            }
        }
    }

    fun loadLibraries(exposedModuleNames: List<String>?) {
        if (!useNewArch) {
            return
        }

        // A null list loads nothing.
        exposedModuleNames?.forEach { com.facebook.soloader.SoLoader.loadLibrary(it) }
    }

    @JvmStatic
    fun getLocalData(bizType: String, key: String): String{
        val hostDataProvider = YYReactInstanceManager.config.hostDataProvider
        // A missing provider and a missing value both give the empty string.
        val value = hostDataProvider?.lookupValue(bizType, key) ?: ""
        RLog.info(TAG, "getLocalData bizType: $bizType, key: $key, value: $value")
        return value
    }
}

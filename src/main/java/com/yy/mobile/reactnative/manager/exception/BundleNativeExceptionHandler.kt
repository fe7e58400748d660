/*
 * Handles a JS exception for a module loaded from a downloaded bundle. A known message is ignored.
 * Only the first remaining exception per instance gets through. It verifies the business bundle
 * against its recorded hash, asks for a config update on failure, reports through the base class
 * with bundle details, and traces the load result. Module names that were handled go into a shared
 * map.
 */
package com.yy.mobile.reactnative.manager.exception

import com.facebook.react.bridge.JSExceptionHandler
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleFileUtil
import com.yy.mobile.reactnative.bundlemanager.YYRnBundleManager
import com.yy.mobile.reactnative.bundlemanager.parser.BundleParserHelper
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.utils.MD5Utils
import com.yy.mobile.reactnative.utils.RLog

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

class BundleNativeExceptionHandler (
    private val moduleName: String,
    private val bizConfig: BundleConfig,
    private val commonConfig: BundleConfig? = null,
    private val isPreload: Boolean = false,
    errorHandler: JSExceptionHandler? = null
) : BaseNativeExceptionHandler() {
    /**
     * Flips once to true, so the bundle check, the report, the map entry and the trace happen at
     * most once per handler instance; any later exception is only logged.
     */
    private val crashGuard = AtomicBoolean(false)

    init {
        addHandler(errorHandler)
    }

    /**
     * Fails on an invalid config, a missing version directory, or two non-empty hashes that
     * differ. If either hash is empty, the comparison is skipped and the bundle counts as valid.
     */
    private fun checkBundleValid(bundle: BundleConfig): Boolean {
        if (!bundle.isValid()) {
            return false
        }
        val start = System.currentTimeMillis()
        // check file is exist.
        val bundleDir = YYRnBundleFileUtil.getBundleVersionDir(bundle.id, bundle.bundleVersion, true)
        if (bundleDir == null || !bundleDir.exists()) {
            RLog.error(TAG, "checkBundleValid fail bundleDir not exist!")
            return false
        }

        // check hash
        val bHash = BundleParserHelper.getBundleConfigHash(bundleDir)
        val bFileHash = MD5Utils.getFileMd5(bundle.bundle)
        RLog.info(TAG, "bHash: $bHash, bFileHash: $bFileHash id: ${bundle.id}, ver: ${bundle.bundleVersion}")
        if (bHash.isNotEmpty() &&
            bFileHash.isNotEmpty() &&
            bHash != bFileHash) {
            RLog.error(TAG, "checkBundleValid fail hash not match!")
            return false
        }
        val cost = System.currentTimeMillis() - start
        RLog.debug(TAG, "checkBundleValid cost: $cost")
        return true
    }

    /**
     * The common* keys appear only when a common config was given. Both MD5 values are computed
     * again on every call.
     */
    override fun getExtraInfo(): MutableMap<String, String> {
        val extraInfo = mutableMapOf(
            "moduleName" to moduleName,
            "bundleId" to bizConfig.id.toString(),
            "bundleVersion" to bizConfig.bundleVersion,
            "bundleBuildNumber" to bizConfig.buildNumber,
            "isPreload" to isPreload.toString(),
            "bundleMd5" to MD5Utils.getFileMd5(bizConfig.bundle)
        )
        if (commonConfig != null) {
            extraInfo["commonId"] = commonConfig.id.toString()
            extraInfo["commonVersion"] = commonConfig.bundleVersion
            extraInfo["commonBuildNumber"] = commonConfig.buildNumber
            extraInfo["commonMd5"] = MD5Utils.getFileMd5(commonConfig.bundle)
        }
        return extraInfo
    }

    override fun handleException(e: Exception?) {
        RLog.logThrowable(TAG, "handleException", e)

        // CTDeviceEventEmitter.hashCode errors are ignored
        e?.message?.let {
            // Returns before the crash guard, so this exception neither reports nor uses up the
            // single report.
            if (it.contains("CTDeviceEventEmitter.hashCode")) {
                RLog.logThrowable(TAG, "ignore exception: ", e)
                return
            }
        }

        if (crashGuard.compareAndSet(false, true)) {
            // check bundle hash is valid
            if (!checkBundleValid(bizConfig)) {
                // The report below still goes out whether or not the check failed.
                YYRnBundleManager.retryUpdateBundleConfig(
                    bizConfig,
                    true)
            }
            super.handleException(e)
            // After this, isHandled(moduleName) returns true until removeHandled is called.
            handledModules.put(moduleName, true)
            // With no common config, the first argument becomes the string "null" and the second
            // becomes null.
            BundleLoadTrace.reportLoadResult(
                "ct_res_loadresult_statistics",
                commonConfig?.id.toString(),
                commonConfig?.bundleVersion,
                bizConfig.id.toString(),
                bizConfig.bundleVersion,
                1,
                207)
        } else {
            RLog.error(TAG, "Duplicate crash in the same react instance!")
        }
    }

    companion object {
        private const val TAG = "YYRn-BundleNativeExceptionHandler"
        /**
         * Shared by every instance and keyed by module name. Only the presence of a key matters,
         * since the value stored is always true.
         */
        private val handledModules: ConcurrentHashMap<String, Boolean> = ConcurrentHashMap()
        fun isHandled(moduleName: String): Boolean {
            try {
                return handledModules.containsKey(moduleName)
            } catch (ex: Exception) {
                RLog.error(TAG, "#isContains ex:$ex")
            }
            return false
        }

        fun removeHandled(moduleName: String) {
            try {
                handledModules.remove(moduleName)
            } catch (ex: Exception) {
                RLog.error(TAG, "#remove ex:$ex")
            }
        }
    }
}

/*
 * Runs after a React context for the common bundle is initialized. It marks the common script load
 * as ended, loads the business bundle script into that same context, and resumes the suspended
 * caller with the instance manager. Trace and stage reports bracket the business load, and the
 * shared YYReactInstanceManager.isInitialized flag feeds those reports before this callback sets
 * it to true.
 */
package com.yy.mobile.reactnative.manager

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.bundlemanager.parser.BundleLoadStageManager
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation

internal class ReactInitializedAction(
    private val event: String,
    private val commonBundle: BundleConfig,
    private val loadSession: String,
    private val bizBundle: BundleConfig,
    private val continuation: CancellableContinuation<ReactInstanceManager?>,
    private val moduleName: String,
    private val isPreload: Boolean,
    private val reactInstanceManager: ReactInstanceManager
) : (ReactContext?) -> Unit {
    override fun invoke(context: ReactContext?) {
        BundleLoadTrace.addCommonVersion(event, commonBundle.id, commonBundle.bundleVersion)
        BundleLoadStageManager.reportEndCommonLoadScript(loadSession, commonBundle)
        BundleLoadTrace.beginBizCost(event)
        BundleLoadStageManager.reportStartLoadScript(loadSession, bizBundle)
        // The reports above still run when the waiting coroutine is no longer active; in that case
        // the script load, the later reports and the resume are skipped.
        if (!continuation.isActive) {
            return
        }
        // A null context ends the load by resuming the caller with null instead of an instance
        // manager.
        if (context == null) {
            RLog.warn(
                "YYRn-YYReactInstanceManager",
                "createCommonReactInstanceManager receiveInit but reactContext invalid"
            )
            continuation.resume(null)
            return
        }

        try {
            context.catalystInstance.loadScriptFromFile(
                bizBundle.bundleFilePath,
                bizBundle.bundleFilePath,
                false
            )
        } catch (e: Throwable) {
            // A failing script load is only logged, so reporting continues and the caller still
            // receives the instance manager.
            RLog.error("YYRn-YYReactInstanceManager", "loadScriptFromFile", e)
        }
        BundleLoadTrace.addBizVersion(event, bizBundle.id, bizBundle.bundleVersion)
        BundleLoadStageManager.reportEndLoadScript(loadSession, bizBundle)
        // The extra value is 1 only if an earlier load already set isInitialized, because this
        // callback sets it further down.
        BundleLoadTrace.finishTrace(
            event,
            mutableMapOf("key8" to if (YYReactInstanceManager.isInitialized) "1" else "0")
        )
        BundleLoadStageManager.reportEnd(
            loadSession,
            bizBundle,
            YYReactInstanceManager.isInitialized
        )
        RLog.info("YYRn-YYReactInstanceManager", "#bundleLoad createCommonReactInstanceManager onReactContextInitialized $moduleName")
        YYReactInstanceManager.reportBundleLoadResult(
            commonBundle.id.toString(),
            commonBundle.bundleVersion,
            bizBundle.id.toString(),
            bizBundle.bundleVersion,
            moduleName,
            isPreload
        )
        YYReactInstanceManager.isInitialized = true
        continuation.resume(reactInstanceManager)
    }
}

/*
 * Turns each step of loading a React Native bundle into a call on one process-wide
 * BundleLoadStageCb, tagging every call with a load session id. startLoad creates that id as a
 * random UUID and reports Start. The caller then passes the id to the later report functions,
 * which map their own arguments onto the callback's named parameters and leave the rest at their
 * defaults. Nothing happens when no callback is set, and a missing session is logged but never
 * stops a report.
 */
package com.yy.mobile.reactnative.bundlemanager.parser

import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.request.data.PackAlgorithm
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import java.io.File
import java.util.UUID

internal class BundleLoadStageManager {

    companion object {

        const val TAG = "BundleLoadStageManager==="

        /**
         * Read from the instance manager's config once, when the companion is first used. Later
         * config changes are not seen unless setCallback is called, and setting null turns every
         * report off.
         */
        private var callback: BundleLoadStageCb? = YYReactInstanceManager.config.bundleLoadStageCb
        fun getCallback(): BundleLoadStageCb? {
            return callback
        }
        fun setCallback(cb: BundleLoadStageCb?) {
            callback = cb
        }

        /**
         * For a null or empty session, logs an error with a freshly built exception only to
         * capture the stack trace. It then returns an empty string so the report still goes out.
         */
        private fun requireLoadSession(loadSession: String?): String {
            if (loadSession.isNullOrEmpty()) {
                RLog.error(TAG, "loadSession为空堆栈跟踪", IllegalArgumentException("该异常不会崩溃！"))
                return ""
            }
            return loadSession
        }

        fun startLoad(
            loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo,
        ): String {
            // A new UUID is made on each call, so two loads of the same bundle or module get
            // distinct sessions.
            val loadSession = UUID.randomUUID().toString()
            getCallback()?.invoke(
                BundleLoadStage.Start,
                bundleId = loadInfo.bundleId.toString(),
                moduleName = loadInfo.moduleName,
                loadSession = loadSession,
            )
            return loadSession
        }

        fun reportStartUnpack(
            originFile: File,
            loadSession: String?,
            packAlgorithm: PackAlgorithm?,
            bundleId: Int?,
            isBizBundle: Boolean,
            isBuiltIn: Boolean,
        ) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.StartUnpack,
                originFile = originFile,
                packAlgorithm = packAlgorithm,
                bundleId = bundleId.toString(),
                loadSession = session,
            )
        }

        fun reportEndUnpack(
            unpackResult: Boolean,
            originFile: File,
            loadSession: String,
            bundleId: Int?,
            isBuiltIn: Boolean,
            isBizBundle: Boolean,
            packAlgorithm: PackAlgorithm?,
            bundleName: String?,
        ) {
            // Reported for both outcomes, with result carrying the unpack success flag. When
            // BundleUnpacker reports a failure, the id is its caller's parameter and the name is
            // null.
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.EndUnpack,
                result = unpackResult,
                originFile = originFile,
                bundleId = bundleId.toString(),
                loadSession = session,
                bundleName = bundleName,
                packAlgorithm = packAlgorithm,
            )
        }

        fun reportParseBundle(id: Int, name: String, loadSession: String) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.ParseBundle,
                bundleId = id.toString(),
                bundleName = name,
                loadSession = session,
            )
        }

        fun reportCopyBundle(id: Int, name: String, loadSession: String) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                stage = BundleLoadStage.CopyBundle,
                loadSession = session,
                bundleId = id.toString(),
                bundleName = name
            )
        }

        /**
         * Only the verification result and the session reach the callback; no bundle id or name is
         * attached.
         */
        fun reportVerifyBundle(result: Boolean, loadSession: String) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.VerifyBundle,
                result = result,
                loadSession = session,
            )
        }

        fun reportStartLoadScript(loadSession: String?, bizBundle: BundleConfig) {
            getCallback()?.invoke(
                BundleLoadStage.StartLoadScript,
                loadSession = requireLoadSession(loadSession),
                bundleId = bizBundle.id.toString(),
                bundleName = bizBundle.name,
            )
        }

        fun reportEndLoadScript(loadSession: String?, bizBundle: BundleConfig) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.EndLoadScript,
                loadSession = session,
                bundleId = bizBundle.id.toString(),
                bundleName = bizBundle.name,
            )
        }

        /**
         * Shares the EndLoadScript stage with reportEndLoadScript, so a listener can tell the
         * common bundle from the business bundle only by the id and name passed here.
         */
        fun reportEndCommonLoadScript(loadSession: String?, commonBundle: BundleConfig) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.EndLoadScript,
                loadSession = session,
                bundleId = commonBundle.id.toString(),
                bundleName = commonBundle.name,
            )
        }

        /**
         * Like reportStartLoadScript, this is emitted as StartLoadScript, with the id and name
         * taken from the common bundle's config.
         */
        fun reportStartCommonLoadScript(loadSession: String?, commonBundle: BundleConfig) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.StartLoadScript,
                loadSession = session,
                bundleId = commonBundle.id.toString(),
                bundleName = commonBundle.name,
            )
        }

        /**
         * Emits the final End stage with the business bundle's id and name, and result stays at
         * its default of true.
         */
        fun reportEnd(loadSession: String, bizBundle: BundleConfig, hasLoadReactInstance: Boolean) {
            val session = requireLoadSession(loadSession)
            getCallback()?.invoke(
                BundleLoadStage.End,
                loadSession = session,
                bundleId = bizBundle.id.toString(),
                bundleName = bizBundle.name,
            )
        }
    }
}

/*
 * Prebuilds a React Native instance manager for one load request and hands it to a single
 * consumer. start builds the manager and moves state from INIT to READY. getReactInstanceManager
 * either takes it at once (READY to USED) or suspends until start finishes. setUpdatedBundleInfo
 * discards a ready but stale manager and rebuilds. state, instance and continuation are changed
 * under lock, and at most one caller waits at a time.
 */
package com.yy.mobile.reactnative.manager.preload

import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JSExceptionHandler
import com.yy.mobile.reactnative.extends_.YYRnGlobalScope
import com.yy.mobile.reactnative.extends_.destroyOnJsQueueThread
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher
import com.yy.mobile.reactnative.utils.RLog
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * 预加载的ReactInstance
 *
 */
class PreloadReactInstance(
    private val loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo,
) {
    /**
     * Guards state, instance and continuation so that a finishing build and a waiting caller agree
     * on who moves state to USED.
     */
    private val lock = Any()

    private var exceptionHandler:JSExceptionHandler?=null
    @Volatile
    private var state = STATE_INIT
    private var instance: ReactInstanceManager? = null
    /**
     * Bundle id and version from the latest update notice; while null, isBundleChanged reports
     * false.
     */
    private var bundleInfo:Pair<Int, String>?=null
    /**
     * The single caller suspended in getReactInstanceManager; a newer caller cancels and replaces
     * it.
     */
    private var continuation: CancellableContinuation<ReactInstanceManager?>?=null
    var callback:((Boolean)->Unit)?=null

    /**
     * If the freshly loaded bundle is already outdated by bundleInfo, the manager is destroyed and
     * built once more, without a second check.
     */
    private suspend fun createInstanceManager(): ReactInstanceManager? {
        val instance = YYReactInstanceManager.createReactInstanceManager(
            YYReactInstanceManager.application,
            loadInfo,
            { e: Exception -> exceptionHandler?.handleException(e) },
            true
        )

        RLog.info(TAG, "PreloadReactInstance complete")

        //如果bundle有变化则重新构建ReactInstanceManager
        return if (!isBundleChanged(instance)) {
            instance
        } else {
            instance?.destroyOnJsQueueThread(true, loadInfo.bundleId ?: -1)
            YYReactInstanceManager.createReactInstanceManager(
                YYReactInstanceManager.application,
                loadInfo,
                { e: Exception -> exceptionHandler?.handleException(e) },
                true
            )
        }
    }

    /**
     * True only when the first biz config has the recorded id but a different version, e.g.
     * recorded (5, "1.2") against loaded id 5 version "1.1"; a missing context, module or config
     * gives false.
     */
    private fun isBundleChanged(reactInstanceManager: ReactInstanceManager?): Boolean {
        bundleInfo?.let {
           return reactInstanceManager?.currentReactContext?.getNativeModule(RnContainerModule::class.java)?.getLoadedBundleInfo()?.getBizConfigArray()?.getOrNull(0)?.let { bizConfig ->
                bizConfig.id == it.first && bizConfig.bundleVersion != it.second
            } ?: false
        }
        return false
    }

    /**
     * Both paths mark the manager USED, so a later call suspends until start runs again.
     */
    suspend fun getReactInstanceManager(errorHandler: JSExceptionHandler?): ReactInstanceManager? {
        exceptionHandler = errorHandler
        synchronized(lock) {
            if (state == STATE_READY) {
                state = STATE_USED
                return instance
            }
        }
        // State is checked again under the lock because start may have finished after the first
        // check.
        return suspendCancellableCoroutine { co ->
            // 等待中任务被取消后,释放资源
            co.invokeOnCancellation {
                if (co == continuation) {
                    continuation = null
                    exceptionHandler = null
                }
            }
            synchronized(lock) {
                if (state == STATE_READY) {
                    state = STATE_USED
                    co.resume(instance)
                } else {
                    val old = continuation
                    continuation = co
                    old?.let {
                        if (it.isActive) {
                            it.cancel()
                        }
                    }
                }
            }
        }
    }

    /**
     * Module names must match; then equal paths with a non-null commonBundlePath are enough,
     * otherwise both bundleIds must be non-null and equal.
     */
    fun matchesLoadInfo(loadInfo: YYReactNativeLauncher.YYReactNativeLoadInfo): Boolean {
        if (this.loadInfo.moduleName != loadInfo.moduleName) {
            return false
        }

        // 本地commonbundlePath和bundlePath都相同, bundleId可以不相同
        if (loadInfo.commonBundlePath != null &&
            this.loadInfo.commonBundlePath == loadInfo.commonBundlePath &&
            this.loadInfo.bundlePath == loadInfo.bundlePath
        ) {
            return true
        }
        // 没有commonbundlePath必须判断bundleId
        return loadInfo.bundleId != null && this.loadInfo.bundleId == loadInfo.bundleId
    }

    fun isAvailable(): Boolean {
        synchronized(lock){
            return state == STATE_READY || state == STATE_USED
        }
    }

    fun matchesBundleId(id: Int): Boolean {
        return loadInfo.bundleId == id
    }

    /**
     * Only a READY manager is checked; in INIT the coming build reads the new bundleInfo, and a
     * USED one is left alone.
     */
    fun setUpdatedBundleInfo(bundleId:Int,bundleVersion:String) {
        bundleInfo = Pair(first = bundleId, second = bundleVersion)
        synchronized(lock) {
            if (state == STATE_READY) {
                val isUpdate = instance == null || isBundleChanged(instance)
                if (isUpdate) {
                    RLog.info(TAG, "update preload [$bundleId-$bundleVersion]")
                    val old = instance
                    instance = null
                    state = STATE_INIT
                    // State returns to INIT before the old manager is destroyed and the rebuild is
                    // launched, so callers arriving meanwhile suspend instead of receiving it.
                    old?.destroyOnJsQueueThread(true, bundleId)
                    YYRnGlobalScope.launch {
                        start()
                    }
                }
            }
        }
    }

    suspend fun start() {
        RLog.info(TAG, "PreloadReactInstance start->moduleName:${loadInfo.moduleName}")
        val instance = createInstanceManager()
        callback?.invoke(instance != null)
        synchronized(lock) {
            state = STATE_READY
            this.instance = instance
            // An active waiter receives the manager now, so state goes straight to USED; otherwise
            // it stays READY for the next call.
            continuation?.let {
                if (it.isActive) {
                    state = STATE_USED
                    it.resume(instance)
                }
            }
        }
    }

    /**
     * Same as start, but reports to the given callback instead of the field.
     */
    suspend fun start(callback: ((Boolean)->Unit)? = null) {
        RLog.info(TAG, "PreloadReactInstance start->moduleName:${loadInfo.moduleName}")
        val instance = createInstanceManager()
        callback?.invoke(instance != null)
        synchronized(lock) {
            state = STATE_READY
            this.instance = instance
            continuation?.let {
                if (it.isActive) {
                    state = STATE_USED
                    it.resume(instance)
                }
            }
        }
    }

    companion object {
        private const val TAG = "PreloadReactInstance"
        //新创建
        private const val STATE_INIT = 0
        //已可以使用
        private const val STATE_READY = 1
        //已经被使用
        private const val STATE_USED = 2
    }

}

/*
 * Loads a React Native module into a host's YYReactRootView and tears it down again. isReadyToLoad
 * unmounts any previous app and reports boot status. It then builds an instance manager through
 * createInstanceManager and starts the module on the root view. It finishes in onLoadComplete,
 * either at once or when the React context initializes. onError and release both record the loaded
 * bundles as unloaded before detaching or unmounting the view. LoadStateManager keeps a
 * process-wide set of module names that finished loading, which the next isReadyToLoad passes to
 * setModuleLoaded.
 */
package com.yy.mobile.reactnative.ui

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.bridge.ReactContext
import com.yy.mobile.reactnative.extends_.YYRnGlobalScope
import com.yy.mobile.reactnative.extends_.bindContainer
import com.yy.mobile.reactnative.extends_.getLoadedBundleInfo
import com.yy.mobile.reactnative.manager.RnCoreVersionChecker
import com.yy.mobile.reactnative.manager.YYReactInstanceManager
import com.yy.mobile.reactnative.manager.YYRnBundleRecorder
import com.yy.mobile.reactnative.manager.trace.BundleLoadTrace
import com.yy.mobile.reactnative.manager.trace.YYRnRenderTrace
import com.yy.mobile.reactnative.ui.YYReactNativeLauncher.YYReactNativeLoadInfo
import com.yy.mobile.reactnative.ui.view.YYReactRootView
import com.yy.mobile.reactnative.utils.RLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

interface IReactNativeView {

    // 载入 rn 的仅次于 Activity 和 Fragment 的对象
    fun getYYReactRootView(): YYReactRootView?

    val renderTrace: YYRnRenderTrace

    // 是否已加载过原生模块，必须在 loadView() 方法设置其值
    fun setModuleLoaded(moduleHasLoaded: Boolean) {}
    /**
     * Receives onLoaded from onLoadComplete and onError from onError; release also calls
     * onPageReady when the callback is an OnReactLoadCallback2.
     */
    var loadCallback: YYReactNativeLauncher.OnReactLoadCallback?
    val loadInfo: YYReactNativeLoadInfo?

    // 使用什么 Context 初始化 InstanceManager
    suspend fun createInstanceManager(context: Context?): ReactInstanceManager? {
        // A missing context, missing load info or empty module name yields null, which makes
        // isReadyToLoad return false.
        if (context == null) {
            return null
        }
        val loadParams = loadInfo ?: return null
        if (TextUtils.isEmpty(loadParams.moduleName)) {
            return null
        }
        // JS 异常切到主线程交给 onError 处理
        val handler = JSExceptionHandler { e ->
            val scope = (this as? LifecycleOwner)?.lifecycleScope ?: YYRnGlobalScope

            // The host's lifecycleScope is used when it is a LifecycleOwner, otherwise the global
            // scope; if that scope is no longer active the JS exception is dropped.
            if (scope.isActive) {
                scope.launch(Dispatchers.Main) {
                    onError(e)
                }
            }
        }
        RnCoreVersionChecker.checkAsync()
        val reactInstanceManager = YYReactInstanceManager.createReactInstanceManager(
            context, loadParams, handler
        ) ?: return null
        // The manager is bound to this view host before it is handed to isReadyToLoad.
        reactInstanceManager.bindContainer(context, this)
        return reactInstanceManager
    }

    fun onError(throwable: Exception?) {
        // Logs the error, records the loaded bundles as unloaded, detaches the inner root view,
        // then forwards the error to loadCallback; the JS exception handler calls this on the main
        // thread.
        RLog.logThrowable(getLogTag(), "receive onError", throwable)
        recordBundles()
        getYYReactRootView()?.detachInnerReactRootView()
        loadCallback?.onError(throwable)
    }

    fun release() {
        val info = loadInfo
        // The log tells the two cases apart: with no load info the id is -1, and with info but a
        // null bundleId it is 0.
        val bundleId = if (info != null) info.bundleId ?: 0 else -1
        val moduleName = if (info != null) info.moduleName else ""
        RLog.warn(getLogTag(), "release id: $bundleId, name: $moduleName, $this")
        (loadCallback as? YYReactNativeLauncher.OnReactLoadCallback2)?.onPageReady()
        recordBundles()
        detachRootView()
    }

    /**
     * @param reactContext 注意需要保证：
     * 1. onReactContextReady 的回调以为着可以进行 js 通信了
     * 2. renderTrace 上报必须在 onReactContextReady 回调后
     */
    fun onReactContextReady(reactContext: ReactContext?) {}

    // 移除现有的 UI 并且重新加载 UI
    suspend fun isReadyToLoad(context: Context?): Boolean {
        // Returns false when no instance manager, load info or root view is available; true means
        // the app was started, even if the React context is not ready yet.
        val loadParams = loadInfo
        RLog.info(getLogTag(), "start load $loadParams")

        // This is true only if an earlier load of the same module name reached onLoadComplete; a
        // null module name gives false.
        setModuleLoaded(loadParams?.moduleName?.run {
            LoadStateManager.loadedModules.contains(this)
        } == true)
        // remove existing view
        detachRootView()

        // apply load info from launcher

        this.applyLoadInfo(loadParams)
        // applyLoadInfo has already reported boot status by now, even if creating the manager then
        // fails.
        val reactInstanceManager = createInstanceManager(context) ?: return false
        // Narrows loadParams to non-null for the calls below.
        loadParams ?: return false
        val rootView = getYYReactRootView() ?: return false
        rootView.startReactApplication(
            reactInstanceManager, loadParams.moduleName,
            loadParams.initializeProperties, loadParams.enableEagerAttachRoot, loadParams.bundleId, loadParams.bundlePath
        )
        rootView.setTouchIgnoreMoving(loadParams.ignoreHorizontalMoving, loadParams.ignoreVerticalMoving)
        RLog.warn(getLogTag(), "#load bundleId:${loadParams.bundleId}")

        // With an existing context, completion runs synchronously; otherwise a listener completes
        // the load on the first initialization.
        val reactContext = reactInstanceManager.getCurrentReactContext()
        if (reactContext != null) {
            // react instance manager is ready
            onLoadComplete(loadParams, rootView, reactContext)

        } else {
            reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {

                override fun onReactContextInitialized(reactContext: ReactContext?) {
                    // Removing the listener first keeps onLoadComplete from running again on later
                    // context initializations of the same manager.
                    reactInstanceManager.removeReactInstanceEventListener(this)
                    this@IReactNativeView.onLoadComplete(loadParams, rootView, reactContext)
                }

            })
        }
        return true
    }

    private fun getLogTag(): String {
        return "YYRn-IReactNativeView"
    }

    private fun recordBundles() {
        // Marks the common config value and every biz config entry of the root view's instance
        // manager as unloaded; it returns quietly if the root view, manager or bundle info is
        // missing.
        val rootView = getYYReactRootView() ?: return
        val instance = rootView.reactInstanceManager ?: return
        val loadedBundleInfo = instance.getLoadedBundleInfo() ?: return
        loadedBundleInfo.getCommonConfigValue()?.let {
            YYRnBundleRecorder.recordBundleUnload(it)
        }
        loadedBundleInfo.getBizConfigArray()?.let { arr ->
            arr.forEach {
                YYRnBundleRecorder.recordBundleUnload(it)
            }
        }
    }

    private fun detachRootView() {
        // Unmounts the React app; runs before each reload and on release.
        getYYReactRootView()?.unmountReactApplication()
    }

    fun applyLoadInfo(loadInfo: YYReactNativeLoadInfo?) {
        // A null load info reports nothing; a missing bundleId is reported as -1.
        if (loadInfo != null) {
            BundleLoadTrace.reportBootStatus(loadInfo.bundleId
                    ?: -1, loadInfo.moduleName, loadInfo.context)
        }
    }

    private fun onLoadComplete(loadParam: YYReactNativeLoadInfo,
                               rootView: YYReactRootView?, reactContext: ReactContext?) {
        // The order is: render tracing starts, onReactContextReady runs, loadCallback.onLoaded
        // fires, and then the module name is stored so later loads see setModuleLoaded(true).
        renderTrace.startRecordRender(reactContext, getYYReactRootView())
        onReactContextReady(reactContext)
        rootView?.let { this.loadCallback?.onLoaded(it) }
        loadParam.moduleName?.let {
            LoadStateManager.loadedModules.add(it)
        }
    }


    object LoadStateManager {

        /**
         * Holds names added by onLoadComplete and read by isReadyToLoad; this code only adds
         * entries, with an initial capacity of 100.
         */
        val loadedModules: HashSet<String> by lazy { HashSet(100) }

    }
}

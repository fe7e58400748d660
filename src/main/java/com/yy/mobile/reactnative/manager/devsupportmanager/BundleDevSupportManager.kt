/*
 * Dev-support manager for running React Native from a prebuilt bundle with no packager connection.
 * It extends DevSupportManagerBase but turns packager-dependent actions into no-ops or immediate
 * failures: the packager is reported as not running, split bundle loads fail with an error, reload
 * and inspector calls do nothing, and no cached bundle is reported. Exceptions go first to the
 * injected errorHandler. After release() drops that handler, exceptions reach the base class only
 * while dev support is on.
 */
package com.yy.mobile.reactnative.manager.devsupportmanager

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.facebook.react.bridge.JSExceptionHandler
import com.facebook.react.common.SurfaceDelegateFactory
import com.facebook.react.devsupport.DevInternalSettings
import com.facebook.react.devsupport.DevSupportManagerBase
import com.facebook.react.devsupport.ReactInstanceDevHelper
import com.facebook.react.devsupport.interfaces.BundleLoadCallback
import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener
import com.facebook.react.devsupport.interfaces.DevLoadingViewManager
import com.facebook.react.devsupport.interfaces.DevSplitBundleCallback
import com.facebook.react.devsupport.interfaces.PackagerStatusCallback
import com.facebook.react.devsupport.interfaces.RedBoxHandler
import com.facebook.react.packagerconnection.RequestHandler

/**
 * 纯bundle运行模式下的debug管理类
 */
class BundleDevSupportManager(context: Context?, reactInstanceDevHelper: ReactInstanceDevHelper?, packagerPathForJSBundleName: String?, enableOnCreate: Boolean, redBoxHandler: RedBoxHandler?, devBundleDownloadListener: DevBundleDownloadListener?, minNumShakes: Int, customPackagerCommandHandlers: Map<String, RequestHandler>?, surfaceDelegateFactory: SurfaceDelegateFactory?, devLoadingViewManager: DevLoadingViewManager?, private var errorHandler: JSExceptionHandler?) : DevSupportManagerBase(context, reactInstanceDevHelper, packagerPathForJSBundleName, enableOnCreate, redBoxHandler, devBundleDownloadListener, minNumShakes, customPackagerCommandHandlers, surfaceDelegateFactory, devLoadingViewManager) {

    init {
        // The listener is unregistered only when the settings object is a DevInternalSettings;
        // with any other settings type it is left alone.
        val devInternalSettings = getDevSettings() as? DevInternalSettings
        devInternalSettings?.let {
            //这里移除配置变化监听，会与基座的复用同一份配置
            val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context?.applicationContext)
            sharedPreferences?.unregisterOnSharedPreferenceChangeListener(it)
        }
    }

    /**
     * 返回该管理类的标识
     */
    override fun getUniqueTag(): String {
        return "YYRnBundleDevSupportManager"
    }

    /**
     * 直接回调false
     */
    override fun isPackagerRunning(callback: PackagerStatusCallback?) {
        // Answers synchronously with false and makes no network request.
        callback?.onPackagerStatusFetched(false)
    }

    override fun loadSplitBundleFromServer(bundlePath: String?, callback: DevSplitBundleCallback?) {
        // Fails at once through onError with no throwable, so a split bundle request never loads.
        callback?.onError("加载bundle模式下不支持连接metro服务", null)
    }

    override fun startInspector() {}

    override fun handleReloadJS() {}

    override fun reloadJSFromServer(bundleURL: String?) {}


    /**
     * Neither reload overload reloads or calls the callback, so a caller waiting on
     * BundleLoadCallback gets no notification.
     */
    override fun reloadJSFromServer(bundleURL: String?, callback: BundleLoadCallback?) {}

    /**
     * Always reports that no cached dev bundle exists.
     */
    override fun hasUpToDateJSBundleInCache(): Boolean = false

    /**
     * 先交给errorHandler处理，开启dev支持时再交给父类处理
     */
    override fun handleException(e: java.lang.Exception?) {
        // errorHandler sees every exception first, even when super is skipped. super runs only
        // while devSupportEnabled is true.
        errorHandler?.handleException(e)
        if (devSupportEnabled) {
            super.handleException(e)
        }
    }

    /**
     * 仅在值变化时才交给父类处理
     * @param isDevSupportEnabled true to enable dev support, false to disable it
     */
    override fun setDevSupportEnabled(isDevSupportEnabled: Boolean) {
        // super.setDevSupportEnabled runs only when the argument differs from devSupportEnabled, so repeating the same value does
        // nothing.
        if (devSupportEnabled != isDevSupportEnabled) {
            super.setDevSupportEnabled(isDevSupportEnabled)
        }
    }

    override fun stopInspector() {}

    fun release() {
        // After this call, handleException skips the handler and forwards to super only when dev
        // support is enabled. Calling release twice is harmless.
        errorHandler = null
    }
}

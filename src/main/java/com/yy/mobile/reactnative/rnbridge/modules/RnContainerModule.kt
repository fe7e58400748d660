/*
 * Keeps the host Activity and container weakly, plus a strongly held LoadedBundleInfo, so native
 * code can store them and read them back through plain getters and setters. It registers with
 * React Native as AndroidContainerModule but exposes no React methods to JS.
 */
package com.yy.mobile.reactnative.rnbridge.modules

import android.app.Activity
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.module.model.ReactModuleInfo
import com.yy.mobile.reactnative.bundlemanager.BundleConfig
import com.yy.mobile.reactnative.utils.RLog
import java.lang.ref.WeakReference

@ReactModule(name = RnContainerModule.NAME)
class RnContainerModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {

    companion object {
        const val NAME = "AndroidContainerModule"

        val moduleInfo: ReactModuleInfo by lazy {
            ReactModuleInfo(
                NAME,
                RnContainerModule::class.java.name,
                false,
                false,
                false,
                false,
                false
            )
        }

        private const val TAG = "RnActivityModule"
    }

    private var currentActivity: WeakReference<Activity>? = null
    private var currentContainer: WeakReference<Any>? = null
    /**
     * Held strongly, unlike the activity and container. It stays null until setLoadedBundleInfo
     * first replaces it whole.
     */
    private var loadedBundleInfo: LoadedBundleInfo? = null

    /**
     * Each set wraps the value in a new WeakReference, so setting null clears it. The getter also
     * yields null once the Activity has been garbage-collected.
     */
    var activity: Activity?
        get() = currentActivity?.get()
        set(activity) {
            RLog.info(TAG, "setActivity $activity")
            currentActivity = WeakReference(activity)
        }

    fun getContainer(): Any? {
        return currentContainer?.get()
    }

    fun setContainer(container: Any) {
        RLog.debug(TAG, "setContainer $container")
        currentContainer = WeakReference(container)
    }

    override fun getName(): String {
        return NAME
    }

    override fun onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy()
        RLog.debug(TAG, "onCatalystInstanceDestroy")
    }

    fun getLoadedBundleInfo(): LoadedBundleInfo? {
        return loadedBundleInfo
    }

    fun setLoadedBundleInfo(info: LoadedBundleInfo) {
        loadedBundleInfo = info
    }

    /**
     * Because this is a data class, equals and hashCode cover only the three constructor
     * properties, and bizConfigs is compared by array identity rather than contents. loaded and
     * extraInfo, declared in the body, are left out of equals, hashCode, copy and toString.
     */
    data class LoadedBundleInfo(
        var commonConfig: BundleConfig? = null,
        var bizConfigs: Array<BundleConfig>? = null,
        var moduleName: String
    ) {
        var loaded: Boolean = false
        var extraInfo: String = ""

        fun getBizConfigArray(): Array<BundleConfig>? = bizConfigs

        fun getModuleNameValue(): String = moduleName

        fun getCommonConfigValue(): BundleConfig? = commonConfig
    }
}

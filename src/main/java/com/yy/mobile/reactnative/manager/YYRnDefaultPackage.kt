/*
 * Acts as the app's React Native package: it extends the stock main package with thirteen extra
 * native modules and serves view managers by name from ViewManagerMapsInitializer. Modules are
 * created through getModule, whose names must match the keys added in buildReactModuleInfos so
 * that the module info provider describes every module this class can build. View managers are
 * created either one at a time, when createViewManager is called for a name, or all at once
 * through createViewManagers. The name list and the module info map are each built once on first
 * use and then reused.
 */
package com.yy.mobile.reactnative.manager

import android.view.View
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.shell.MainReactPackage
import com.facebook.react.uimanager.ReactShadowNodeImpl
import com.facebook.react.uimanager.ViewManager
import com.yy.mobile.reactnative.rnbridge.modules.AndroidUtilsModule
import com.yy.mobile.reactnative.rnbridge.modules.RNLogModule
import com.yy.mobile.reactnative.rnbridge.modules.RnBusModule
import com.yy.mobile.reactnative.rnbridge.modules.RnCapabilityModule
import com.yy.mobile.reactnative.rnbridge.modules.RnContainerModule
import com.yy.mobile.reactnative.rnbridge.modules.RnDownloadModule
import com.yy.mobile.reactnative.rnbridge.modules.RnHiidoModule
import com.yy.mobile.reactnative.rnbridge.modules.RnHostStateModule
import com.yy.mobile.reactnative.rnbridge.modules.RnJsBridgeModule
import com.yy.mobile.reactnative.rnbridge.modules.RnShareModule
import com.yy.mobile.reactnative.rnbridge.modules.RnYYPModule
import com.yy.mobile.reactnative.rnbridge.modules.RnYYUtilsModule
import com.yy.mobile.reactnative.rnbridge.viewmonitor.ViewMonitorModule
import javax.inject.Provider

/**
 * just like com.facebook.react.shell.MainReactPackage
 * Package defining basic modules and view managers; view managers are created on demand by name.
 */
class YYRnDefaultPackage : MainReactPackage(), ViewManagerOnDemandReactPackage {

    /**
     * Passing the object as the lazy initializer runs its invoke() once, on first access, under
     * lazy's default synchronized mode; later reads reuse the same map.
     */
    private val viewManagerMaps: Map<String, Provider<out ViewManager<out View, out ReactShadowNodeImpl>>>
            by lazy(ViewManagerMapsInitializer)

    // Lazily built list of the view manager names
    private val viewManagerNames by lazy { viewManagerMaps!!.keys.toMutableList() }

    // module infos of MainReactPackage plus the modules of this package
    private val reactModuleInfos by lazy { buildReactModuleInfos() }

    /**
     * The provider reads reactModuleInfos only when it is asked for its infos, so the merge with
     * the parent's infos happens on that first request and later requests get the same map.
     */
    private val moduleInfoProvider by lazy { ReactModuleInfoProvider { reactModuleInfos } }

    override fun createViewManager(
            reactContext: ReactApplicationContext?,
            viewManagerName: String?
    ): ViewManager<*, *>? {
        reactContext ?: return null
        viewManagerName ?: return null

        // An unknown name yields null; a known name builds a new manager on every call.
        return viewManagerMaps?.get(viewManagerName)?.get()
    }

    /**
     * Calls every provider, so all fourteen managers are constructed at once, in map order.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>> =
            viewManagerMaps?.values?.map { it.get() }?.toMutableList<ViewManager<*, *>>() ?: mutableListOf()

    override fun getModule(
            name: String?,
            reactContext: ReactApplicationContext?
    ): NativeModule? {
        reactContext ?: return null
        name ?: return super.getModule(name, reactContext)

        // Each name here has a matching key in buildReactModuleInfos; any other name falls through
        // to the parent package.
        return when (name) {
            "AndroidContainerModule" -> RnContainerModule(reactContext)
            "AndroidUtils" -> AndroidUtilsModule(reactContext)
            "BridgeJsModule" -> RnJsBridgeModule(reactContext)
            "CapabilityModule" -> RnCapabilityModule(reactContext)
            "FileDownloader" -> RnDownloadModule(reactContext)
            "HiidoReportModule" -> RnHiidoModule(reactContext)
            "HostState" -> RnHostStateModule(reactContext)
            "LogModule" -> RNLogModule(reactContext)
            "RnBus" -> RnBusModule(reactContext)
            "RnShare" -> RnShareModule(reactContext)
            "YYPApi" -> RnYYPModule(reactContext)
            "YYUtils" -> RnYYUtilsModule(reactContext)
            "ViewMonitor" -> ViewMonitorModule(reactContext)
            else -> super.getModule(name, reactContext)
        }
    }

    override fun getReactModuleInfoProvider() = moduleInfoProvider

    /**
     * The same mutable list is returned to every caller, so a change made by one caller is seen by
     * the next.
     */
    override fun getViewManagerNames(reactContext: ReactApplicationContext?) = viewManagerNames

    private fun buildReactModuleInfos(): MutableMap<String, ReactModuleInfo> {
        val superMap = super.getReactModuleInfoProvider().getReactModuleInfos()

        // put replaces any parent entry with the same name, so these infos take precedence over
        // the stock ones.
        return superMap.toMutableMap().apply {
            put("LogModule", RNLogModule.getModuleInfo())
            put("FileDownloader", RnDownloadModule.moduleInfo)
            put("HiidoReportModule", RnHiidoModule.moduleInfo)
            put("CapabilityModule", RnCapabilityModule.getModuleInfo())
            put("BridgeJsModule", RnJsBridgeModule.moduleInfo)
            put("YYPApi", RnYYPModule.moduleInfo)
            put("HostState", RnHostStateModule.moduleInfo)
            put("YYUtils", RnYYUtilsModule.moduleInfo)
            put("AndroidContainerModule", RnContainerModule.moduleInfo)
            put("AndroidUtils", AndroidUtilsModule.getModuleInfo())
            put("ViewMonitor", ViewMonitorModule.moduleInfo)
            put("RnBus", RnBusModule.getModuleInfo())
            put("RnShare", RnShareModule.moduleInfo)
        }
    }

}

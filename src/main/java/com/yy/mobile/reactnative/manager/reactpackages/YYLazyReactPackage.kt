package com.yy.mobile.reactnative.manager.reactpackages

import android.view.View
import com.facebook.react.LazyReactPackage
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.bridge.ModuleSpec
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * A [LazyReactPackage] whose native modules and view managers are supplied by providers
 * and created on demand.
 *
 * Packages extending this class should override the following:
 * - [createViewManagers]
 * - [createInnerNativeModules]
 */
@Suppress("unused")
abstract class YYLazyReactPackage : LazyReactPackage(), ViewManagerOnDemandReactPackage {

    /**
     * Lazy, so the open factory runs once, on first use, after subclass construction. Calling it
     * during init would see uninitialized subclass fields.
     */
    private val _innerNativeModules by lazy { createInnerNativeModules() }
    private val _viewManagers by lazy { createViewManagers() }
    /**
     * Computed once from the map, in the map's iteration order.
     */
    private val _viewManagerNames by lazy { _viewManagers.keys.toMutableList() }

    // Methods meant to be overriden by implementing packages. All these methods have default
    // implementation which return no modules/view managers

    open fun createInnerNativeModules(): List<NativeModuleProvider> {
        return emptyList()
    }

    /**
     * Maps view manager names to the [ViewManagerProvider]s that create them.
     */
    open fun createViewManagers(): Map<String, ViewManagerProvider> {
        return emptyMap()
    }

    private fun getInnerNativeModules(): List<NativeModuleProvider> {
        return _innerNativeModules
    }

    /**
     * @return Mapping of all known [ViewManager] names to their [ViewManagerProvider]s
     */
    private fun getViewManagers(): Map<String, ViewManagerProvider> {
        return _viewManagers
    }

    /**
     * @return A list of all known [ViewManager] names
     */
    private fun getViewManagerNames(): List<String> {
        return _viewManagerNames
    }

    final override fun createViewManager(
        reactContext: ReactApplicationContext?,
        viewManagerName: String?,
    ): ViewManager<*, out ReactShadowNode<*>>? {
        // Null arguments yield null rather than throwing, as does an unregistered name.
        val myReactContext = reactContext ?: return null
        val myViewManagerName = viewManagerName ?: return null

        val vmp = getViewManagers()[myViewManagerName] ?: return null
        return vmp.createViewManager(myReactContext)
    }

    final override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<out View, out ReactShadowNode<*>>> {
        // Builds every registered manager at once, as a fresh instance on each call.
        return getViewManagers().map { (_, value) ->
            value.createViewManager(reactContext)
        }.toMutableList()
    }

    // The following two methods have final implementations and should not be overridden by inheriting packages

    final override fun getNativeModules(reactContext: ReactApplicationContext): List<ModuleSpec> {
        // Creation is deferred inside the spec until the module is first requested. The context is
        // captured now and may be null.
        return getInnerNativeModules().map { nmp ->
            ModuleSpec.nativeModuleSpec(nmp.getModuleClass()) {
                nmp.createNativeModule(reactContext)
            }
        }.toMutableList()
    }

    final override fun getViewManagerNames(reactContext: ReactApplicationContext?): List<String> {
        // The names do not depend on reactContext.
        return getViewManagerNames()
    }

    /**
     * The map is rebuilt each time the returned provider is queried.
     */
    final override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        return ReactModuleInfoProvider {
            // Module infos of all inner modules, keyed by module name
            val reactModuleInfoMap: MutableMap<String, ReactModuleInfo> = LinkedHashMap()
            // A duplicate name overwrites the earlier entry here, while getModuleSpecs still lists
            // both providers.
            for (provider in getInnerNativeModules()) {
                reactModuleInfoMap[provider.getName()] = provider.toReactModuleInfo()
            }
            reactModuleInfoMap
        }
    }
}

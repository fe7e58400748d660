package com.yy.mobile.reactnative.manager.reactpackages

import android.view.View
import com.facebook.react.TurboReactPackage
import com.facebook.react.ViewManagerOnDemandReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.module.model.ReactModuleInfo
import com.facebook.react.module.model.ReactModuleInfoProvider
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

/**
 * A [TurboReactPackage] whose native modules and view managers are supplied by providers
 * and created on demand.
 *
 * Packages extending this class should override the following:
 * - [createViewManagers]
 * - [createInnerNativeModules]
 */
@Suppress("unused")
abstract class YYTurboReactPackage : TurboReactPackage(), ViewManagerOnDemandReactPackage {

    /**
     * Lazy, so the open factories run once, after subclass construction, not from this
     * constructor.
     */
    private val _viewManagers by lazy { createViewManagers() }
    private val _viewManagerNames by lazy { _viewManagers.keys.toMutableList() }
    private val _innerNativeModules by lazy {
        val moduleProviders = createInnerNativeModules()
        // Keyed by name. With duplicate names the last provider wins, and both getModule and the
        // module info use that one.
        moduleProviders.map { it.getName() to it }.toMap()
    }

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

    private fun getInnerNativeModules(): Map<String, NativeModuleProvider> {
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
        viewManagerName: String?
    ): ViewManager<*, out ReactShadowNode<*>>? {
        val myReactContext = reactContext ?: return null
        val myViewManagerName = viewManagerName ?: return null

        // Null arguments or an unregistered name yield null instead of throwing.
        val vmp = getViewManagers()[myViewManagerName] ?: return null
        return vmp.createViewManager(myReactContext)
    }

    final override fun getModule(name: String?, reactContext: ReactApplicationContext?): NativeModule? {
        val myName = name ?: return null
        // Unknown or null names return null. A null context is passed to the provider as is.
        val nmp = getInnerNativeModules()[myName] ?: return null
        // Creates a fresh module on every call, and nothing is cached here.
        return nmp.createNativeModule(reactContext)
    }

    final override fun getViewManagerNames(reactContext: ReactApplicationContext?): List<String> {
        // The names do not depend on reactContext.
        return getViewManagerNames()
    }

    /**
     * Unlike the other overrides this one is open. It builds every registered manager at once.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<out View, out ReactShadowNode<*>>> {
        return getViewManagers().values.map { vmp ->
            vmp.createViewManager(reactContext)
        }.toMutableList()
    }

    final override fun getReactModuleInfoProvider(): ReactModuleInfoProvider {
        // The map is rebuilt each time the returned provider is queried.
        return ReactModuleInfoProvider {
            // Module infos of all inner modules, keyed by module name
            val reactModuleInfoMap: MutableMap<String, ReactModuleInfo> = LinkedHashMap()
            // Iterates in provider registration order, since toMap keeps insertion order.
            for (entry in getInnerNativeModules().entries) {
                reactModuleInfoMap[entry.key] = entry.value.toReactModuleInfo()
            }
            reactModuleInfoMap
        }
    }
}

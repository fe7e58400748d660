/*
 * Registers this app's React Native native modules and view managers with the lazy package base
 * class. Two turbo modules, clipboard and storage, are described by providers that give the spec
 * class and name. Each provider builds its module only when createNativeModule is called. Three
 * view managers are keyed by their JS component name and built on demand by their providers.
 */
package com.duowan.companion.reactnative

import android.view.View
import com.duowan.companion.reactnative.clipboard.RnClipboardService
import com.duowan.companion.reactnative.components.webview.YYWebViewContainerManager
import com.duowan.companion.reactnative.storage.RnStorageModule
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.yy.mobile.animationplayer.manager.YYAnimationPlayerManager
import com.yy.mobile.reactnative.manager.reactpackages.NativeModuleProvider
import com.yy.mobile.reactnative.manager.reactpackages.ViewManagerProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage
import com.yy.mobile.reactnativeyyui.gradient.LinearGradientManager
import com.yy.mobile.rn.newarch_dorlaNiaNewArch.NativeClipboardServiceSpec
import com.yy.mobile.rn.newarch_yyAimrRnNewArch.NativeStorageSpec

class YYReactPackage : YYLazyReactPackage() {

    override fun createInnerNativeModules(): List<NativeModuleProvider> {
        return listOf(
            object : NativeModuleProvider {
                override fun createNativeModule(reactContext: ReactApplicationContext?): NativeModule {
                    // The context is asserted non-null, so a null context throws here instead of
                    // reaching the module.
                    return RnClipboardService(reactContext!!)
                }

                // Reported as a turbo module, with the generated NativeClipboardServiceSpec as its
                // module class.
                override fun isTurboModule(): Boolean {
                    return true
                }

                override fun getModuleClass(): Class<out NativeModule> {
                    return NativeClipboardServiceSpec::class.java
                }

                // JS looks the module up by this name.
                override fun getName(): String {
                    return "ClipboardService"
                }
            },
            object : NativeModuleProvider {
                override fun createNativeModule(reactContext: ReactApplicationContext?): NativeModule =
                    RnStorageModule(reactContext!!)

                override fun isTurboModule(): Boolean = true

                override fun getModuleClass(): Class<out NativeModule> = NativeStorageSpec::class.java

                // Takes the name from the spec's own NAME constant, so it matches the generated
                // spec.
                override fun getName(): String = NativeStorageSpec.NAME
            }
        )
    }

    /**
     * Map keys are the component names used from JS. The webview key comes from the manager's
     * REACT_CLASS constant, so the key and the manager use the same name.
     */
    override fun createViewManagers(): Map<String, ViewManagerProvider> {
        return mapOf(
            "RTNAnimationPlayer" to object : ViewManagerProvider {
                override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                    return YYAnimationPlayerManager(context)
                }
            },
            "RTNLinearGradient" to object : ViewManagerProvider {
                override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                    // LinearGradientManager takes no constructor arguments, so the supplied
                    // context goes unused.
                    return LinearGradientManager()
                }
            },
            YYWebViewContainerManager.REACT_CLASS to object : ViewManagerProvider {
                override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                    return YYWebViewContainerManager()
                }
            },
        )
    }

}

/*
 * Registers the custom native UI components with React Native as a map from a string name to a
 * provider. Each provider builds its view manager only when createViewManager is called, so no
 * manager is constructed just by building the map. The map is produced once per createViewManagers
 * call, and the shared base package decides when and how often to call each provider. None of the
 * providers reads the ReactApplicationContext they receive, so each manager is created with its
 * no-argument constructor.
 */
package com.yy.mobile.reactnativeyyui

import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager
import com.yy.mobile.reactnative.manager.reactpackages.ViewManagerProvider
import com.yy.mobile.reactnative.manager.reactpackages.YYLazyReactPackage
import com.yy.mobile.reactnativeyyui.bundlecontainer.BundleContainerManager
import com.yy.mobile.reactnativeyyui.dialog.ReactDialogHostManager
import com.yy.mobile.reactnativeyyui.gallery.PagerViewViewManager
import com.yy.mobile.reactnativeyyui.gradient.GradientTextViewManager
import com.yy.mobile.reactnativeyyui.identifyview.IdentifyViewManager
import com.yy.mobile.reactnativeyyui.marquee.MarqueeContainerManager
import com.yy.mobile.reactnativeyyui.maskedview.RNCMaskedViewManager
import com.yy.mobile.reactnativeyyui.nativepress.NativePressViewManager
import com.yy.mobile.reactnativeyyui.nestedscrollable.NestedScrollableContainerManager
import com.yy.mobile.reactnativeyyui.progressbar.PathProgressBarManager
import com.yy.mobile.reactnativeyyui.touchview.TouchViewManager
import com.yy.mobile.reactnativeyyui.yydrawer.ReactYYDrawerLayoutManager

class YYComponentsReactPackage : YYLazyReactPackage() {
    /**
     * mutableMapOf keeps insertion order, so providers are listed in the order registered below.
     * Assigning the same key twice would silently replace the earlier provider.
     */
    override fun createViewManagers(): Map<String, ViewManagerProvider> {
        val viewManagers = mutableMapOf<String, ViewManagerProvider>()
        // Each entry follows the same pattern: an anonymous provider that returns a new manager
        // instance on every call. The provider never caches the instance it creates.
        viewManagers["RNCMaskedView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return RNCMaskedViewManager()
            }
        }
        viewManagers["RTNGradientTextView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return GradientTextViewManager()
            }
        }
        // Map keys do not always match the manager class names. Renaming a key changes the name
        // under which the component is registered, while renaming the class does not.
        viewManagers["BVMarqueeContainer"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return MarqueeContainerManager()
            }
        }
        viewManagers["RTNTouchView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return TouchViewManager()
            }
        }
        viewManagers["NestedScrollableContainer"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return NestedScrollableContainerManager()
            }
        }
        // This provider follows the same pattern as the others. The trailing semicolon is harmless
        // in Kotlin.
        viewManagers["RTNPathProgressBar"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return PathProgressBarManager();
            }
        }
        viewManagers["RTNDialogHostView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return ReactDialogHostManager()
            }
        }
        viewManagers["RTNIdentifyView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return IdentifyViewManager()
            }
        }
        viewManagers["YYDrawerLayout"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return ReactYYDrawerLayoutManager()
            }
        }
        viewManagers["NativePressView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return NativePressViewManager()
            }
        }
        // The registered name "RTNGalleryView" is served by PagerViewViewManager. A change to
        // either the key or the class has to keep this pairing intact.
        viewManagers["RTNGalleryView"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return PagerViewViewManager()
            }
        }
        // Adding a component means adding one more key and provider pair here before the return.
        // Nothing else in this file needs to change.
        viewManagers["RTNBundleContainer"] = object : ViewManagerProvider {
            override fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>> {
                return BundleContainerManager()
            }
        }
        // The caller receives the mutable map itself, typed as a read-only Map.
        return viewManagers
    }

}

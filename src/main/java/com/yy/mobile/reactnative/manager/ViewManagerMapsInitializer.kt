/*
 * Supplies the fixed table from React Native view manager names to factories, and
 * YYRnDefaultPackage uses it as the lazy initializer of its view manager map. The names here are
 * the keys that are later looked up by name and reported as the package's view manager names, so a
 * name added here becomes both creatable and advertised.
 */
package com.yy.mobile.reactnative.manager

import android.view.View
import com.facebook.react.uimanager.ReactShadowNodeImpl
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.views.drawer.ReactDrawerLayoutManager
import com.facebook.react.views.modal.ReactModalHostManager
import com.facebook.react.views.progressbar.ReactProgressBarViewManager
import com.facebook.react.views.scroll.ReactHorizontalScrollContainerViewManager
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager
import com.facebook.react.views.scroll.ReactScrollViewManager
import com.facebook.react.views.swiperefresh.SwipeRefreshLayoutManager
import com.facebook.react.views.switchview.ReactSwitchManager
import com.facebook.react.views.text.ReactRawTextManager
import com.facebook.react.views.text.ReactTextViewManager
import com.facebook.react.views.text.ReactVirtualTextViewManager
import com.facebook.react.views.textinput.ReactTextInputManager
import com.facebook.react.views.unimplementedview.ReactUnimplementedViewManager
import com.facebook.react.views.view.ReactViewManager
import javax.inject.Provider

/**
 * Builds the view manager providers keyed by the view manager's name; each provider
 * creates its view manager only when asked for it.
 */
internal object ViewManagerMapsInitializer : () -> Map<String, Provider<out ViewManager<out View, out ReactShadowNodeImpl>>> {

    /**
     * Each call returns a new read-only map with fourteen entries in the order written. mapOf
     * keeps that insertion order, and it is the order later reported by getViewManagerNames. Every
     * Provider builds a fresh manager on each get(), so a caller that wants one shared instance
     * must keep it itself. A name missing from this map makes createViewManager return null for
     * it.
     */
    override fun invoke() = mapOf<String, Provider<out ViewManager<out View, out ReactShadowNodeImpl>>>(
            "AndroidDrawerLayout" to Provider { ReactDrawerLayoutManager() },
            "AndroidHorizontalScrollView" to Provider { ReactHorizontalScrollViewManager() },
            "AndroidHorizontalScrollContentView" to Provider { ReactHorizontalScrollContainerViewManager() },
            "AndroidProgressBar" to Provider { ReactProgressBarViewManager() },
            "RCTScrollView" to Provider { ReactScrollViewManager() },
            "AndroidSwitch" to Provider { ReactSwitchManager() },
            "AndroidSwipeRefreshLayout" to Provider { SwipeRefreshLayoutManager() },
            "RCTModalHostView" to Provider { ReactModalHostManager() },
            "RCTRawText" to Provider { ReactRawTextManager() },
            "AndroidTextInput" to Provider { ReactTextInputManager() },
            "RCTText" to Provider { ReactTextViewManager() },
            "RCTView" to Provider { ReactViewManager() },
            "RCTVirtualText" to Provider { ReactVirtualTextViewManager() },
            "UnimplementedNativeView" to Provider { ReactUnimplementedViewManager() }
    )

}

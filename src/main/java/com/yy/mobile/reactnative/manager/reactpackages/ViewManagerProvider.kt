/*
 * Builds a ViewManager for a given React context; the YY packages key these providers by view
 * manager name.
 */
package com.yy.mobile.reactnative.manager.reactpackages

import android.view.View
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

interface ViewManagerProvider {
    fun createViewManager(context: ReactApplicationContext): ViewManager<out View, out ReactShadowNode<*>>
}

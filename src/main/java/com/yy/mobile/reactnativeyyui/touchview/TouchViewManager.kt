/*
 * Exposes TouchView under the name RTNTouchView, with its props set through an
 * RTNTouchViewManagerDelegate rather than by reflection on this class.
 */
package com.yy.mobile.reactnativeyyui.touchview

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.viewmanagers.RTNTouchViewManagerDelegate
import com.facebook.react.viewmanagers.RTNTouchViewManagerInterface
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager
import com.yy.mobile.reactnative.ui.view.TouchView

class TouchViewManager : ReactViewManager(), RTNTouchViewManagerInterface<ReactViewGroup> {
  private val mDelegate: RTNTouchViewManagerDelegate<ReactViewGroup, TouchViewManager>

  init {
    // The delegate is given this manager so that it can call the setters declared by
    // RTNTouchViewManagerInterface; getDelegate returns it to React Native.
    mDelegate = RTNTouchViewManagerDelegate(this)
  }

  override fun getDelegate(): ViewManagerDelegate<ReactViewGroup> {
    return mDelegate
  }

  override fun getName(): String {
    return REACT_CLASS
  }

  override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
    return TouchView(context)
  }

  companion object {
    const val REACT_CLASS = "RTNTouchView"
  }
}

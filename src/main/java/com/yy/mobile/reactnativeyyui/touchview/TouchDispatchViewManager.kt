/*
 * Registers the YYTouchDispatchView component, which builds TouchDispatchViewGroup views and
 * passes the JavaScript dispatchTouch prop to their forwarding flag.
 */
package com.yy.mobile.reactnativeyyui.touchview

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager

class TouchDispatchViewManager : ReactViewManager() {

    companion object {
        const val REACT_CLASS = "YYTouchDispatchView"
    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Views of any other type ignore the prop because the cast fails.
     */
    @ReactProp(name = "dispatchTouch")
    fun setDispatchTouch(view: ReactViewGroup, dispatch: Boolean) {
        (view as? TouchDispatchViewGroup)?.dispatchTouch = dispatch
    }

    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
        return TouchDispatchViewGroup(context)
    }
}

/*
 * Registers IdentifyView with React Native under the name RTNIdentifyView and copies the
 * identifyId prop onto each view it creates.
 */
package com.yy.mobile.reactnativeyyui.identifyview

import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager

class IdentifyViewManager : ReactViewManager() {

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * The as? cast makes this setter do nothing for a view that is not an IdentifyView, instead of
     * throwing.
     */
    @ReactProp(name = "identifyId")
    fun setIdentifyId(view: ReactViewGroup, identifyId: String?) {
        (view as? IdentifyView)?.identifyId = identifyId
    }

    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
        return IdentifyView(context)
    }

    companion object {

        const val REACT_CLASS = "RTNIdentifyView"
    }
}

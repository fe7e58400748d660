package com.yy.mobile.reactnativeyyui.gradient

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.viewmanagers.RTNGradientTextViewManagerInterface

/**
 * Registers GradientTextView under REACT_CLASS, which must match the component name used from JS.
 */
class GradientTextViewManager : SimpleViewManager<GradientTextView>(), RTNGradientTextViewManagerInterface<GradientTextView> {

    companion object {
        const val TAG = "GradientTextViewManager"
        const val REACT_CLASS = "RTNGradientTextView"

        const val PROP_ANGLE = "angle"
        const val PROP_ANGLE_CENTER = "angleCenter"
        const val PROP_COLORS = "colors"
        /**
         * Prop keys are the JS names, so the END_POS and START_POS constants hold endPoint and
         * startPoint.
         */
        const val PROP_END_POS = "endPoint"
        const val PROP_LOCATIONS = "locations"
        const val PROP_START_POS = "startPoint"
        const val PROP_USE_ANGLE = "useAngle"
    }

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(context: ThemedReactContext): GradientTextView {
        return GradientTextView(context)
    }

}

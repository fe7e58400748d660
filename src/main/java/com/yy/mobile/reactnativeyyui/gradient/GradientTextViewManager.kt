/*
 * Exposes GradientTextView to React Native as RTNGradientTextView, creating one view per instance
 * and forwarding each JS prop to the matching view setter, which rebuilds the gradient at once.
 * Points and colors arrive as arrays that the view reads by index.
 */
package com.yy.mobile.reactnativeyyui.gradient

import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNGradientTextViewManagerInterface

class GradientTextViewManager : SimpleViewManager<GradientTextView>(), RTNGradientTextViewManagerInterface<GradientTextView> {

    companion object {
        const val TAG = "GradientTextViewManager"
        /**
         * React Native looks the component up by this name through getName.
         */
        const val REACT_CLASS = "RTNGradientTextView"

        const val PROP_ANGLE = "angle"
        const val PROP_ANGLE_CENTER = "angleCenter"
        const val PROP_COLORS = "colors"
        const val PROP_END_POS = "endPoint"
        const val PROP_LOCATIONS = "locations"
        const val PROP_START_POS = "startPoint"
        const val PROP_USE_ANGLE = "useAngle"
    }

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(context: ThemedReactContext): GradientTextView {
        return GradientTextView(context)
    }

    // JS props to the view's setters; a null array keeps the previous value.
    @ReactProp(name = PROP_ANGLE, defaultFloat = 45f)
    fun setAngle(view: GradientTextView, angle: Float) = view.setAngle(angle)

    @ReactProp(name = PROP_ANGLE_CENTER)
    fun setAngleCenter(view: GradientTextView, center: ReadableArray?) { center?.let { view.setAngleCenter(it) } }

    /**
     * The view reads each entry with getInt, so colors must arrive as numeric color values.
     */
    @ReactProp(name = PROP_COLORS)
    fun setColors(view: GradientTextView, colors: ReadableArray?) { colors?.let { view.setColors(it) } }

    @ReactProp(name = PROP_END_POS)
    fun setEndPoint(view: GradientTextView, end: ReadableArray?) { end?.let { view.setEndPosition(it) } }

    @ReactProp(name = PROP_LOCATIONS)
    fun setLocations(view: GradientTextView, locations: ReadableArray?) { locations?.let { view.setLocations(it) } }

    @ReactProp(name = PROP_START_POS)
    fun setStartPoint(view: GradientTextView, start: ReadableArray?) { start?.let { view.setStartPosition(it) } }

    /**
     * The flag only chooses between the angle and angleCenter pair and the startPoint and endPoint
     * pair; the unused pair is kept and applies again if the flag flips.
     */
    @ReactProp(name = PROP_USE_ANGLE)
    fun setUseAngle(view: GradientTextView, useAngle: Boolean) = view.setUseAngle(useAngle)

}

/*
 * Registers LinearGradientView with React Native as RTNLinearGradient. It extends
 * ReactViewManager, so the gradient view also accepts the usual view props and children. It adds
 * props for colors, locations, points, angle and corner radii. Each handler ignores a null value,
 * which leaves the view's previous setting in place; otherwise it forwards to a view setter that
 * redraws. Unlike the text variant, points arrive as maps with x and y keys.
 */
package com.yy.mobile.reactnativeyyui.gradient

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNLinearGradientManagerInterface
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager
import com.yy.mobile.reactnative.utils.RLog

class LinearGradientManager : ReactViewManager(), RTNLinearGradientManagerInterface<LinearGradientView> {

    companion object {
        private const val TAG = "LinearGradientManager"
        const val REACT_CLASS = "RTNLinearGradient"

        const val PROP_ANGLE = "angle"
        const val PROP_ANGLE_CENTER = "angleCenter"
        const val PROP_BORDER_RADII = "borderRadii"
        const val PROP_COLORS = "colors"
        const val PROP_END_POS = "endPoint"
        const val PROP_LOCATIONS = "locations"
        const val PROP_START_POS = "startPoint"
        const val PROP_USE_ANGLE = "useAngle"
    }

    override fun getName(): String = REACT_CLASS

    /**
     * The view is returned as a ReactViewGroup to match ReactViewManager, while the prop handlers
     * below receive it as LinearGradientView.
     */
    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup {
        return LinearGradientView(context)
    }

    /**
     * When the prop is removed, ReactProp passes 45, the same as the view's initial angle.
     */
    @ReactProp(name = PROP_ANGLE, defaultFloat = 45f)
    override fun setAngle(gradientView: LinearGradientView, angle: Float) {
        gradientView.setAngle(angle)
    }

    @ReactProp(name = PROP_ANGLE_CENTER)
    override fun setAngleCenter(gradientView: LinearGradientView, angleCenter: ReadableMap?) {
        if (angleCenter == null) {
            return
        }
        gradientView.setAngleCenter(angleCenter)
        RLog.info(TAG, "setAngleCenter")
    }

    /**
     * Radii arrive in dp and the view converts them to pixels; the log runs before the null check,
     * so a cleared prop is logged as well.
     */
    @ReactProp(name = PROP_BORDER_RADII)
    override fun setBorderRadii(gradientView: LinearGradientView, borderRadii: ReadableArray?) {
        RLog.info(TAG, "setBorderRadii, $borderRadii")
        if (borderRadii == null) {
            return
        }
        gradientView.setBorderRadii(borderRadii)
    }

    @ReactProp(name = PROP_COLORS)
    override fun setColors(gradientView: LinearGradientView, colors: ReadableArray?) {
        RLog.info(TAG, "setColors: $colors")
        if (colors == null) {
            return
        }
        gradientView.setColors(colors)
    }

    @ReactProp(name = PROP_END_POS)
    override fun setEndPoint(gradientView: LinearGradientView, endPos: ReadableMap?) {
        if (endPos == null) {
            return
        }
        gradientView.setEndPosition(endPos)
        RLog.info(TAG, "setEndPoint")
    }

    @ReactProp(name = PROP_LOCATIONS)
    override fun setLocations(gradientView: LinearGradientView, locations: ReadableArray?) {
        if (locations != null) {
            gradientView.setLocations(locations)
        }
    }

    @ReactProp(name = PROP_START_POS)
    override fun setStartPoint(gradientView: LinearGradientView, startPos: ReadableMap?) {
        if (startPos == null) {
            return
        }
        gradientView.setStartPosition(startPos)
        RLog.info(TAG, "setStartPoint")
    }

    /**
     * Removing the prop passes false, which switches the view back to explicit start and end
     * points.
     */
    @ReactProp(name = PROP_USE_ANGLE, defaultBoolean = false)
    override fun setUseAngle(gradientView: LinearGradientView, useAngle: Boolean) {
        gradientView.setUseAngle(useAngle)
    }

}

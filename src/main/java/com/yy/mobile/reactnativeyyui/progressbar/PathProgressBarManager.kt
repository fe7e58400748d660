/*
 * Exposes PathProgressBar to React Native under the name RTNPathProgressBar. Props arrive through
 * the generated delegate or the ReactProp setters. Each setter forwards to the view only when it
 * really is a PathProgressBar, which createViewInstance guarantees for views made here. The view
 * setters just store values, so onAfterUpdateTransaction calls refresh once per prop batch to
 * clamp progress, rebuild the path and redraw.
 */
package com.yy.mobile.reactnativeyyui.progressbar

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewManagerDelegate
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.viewmanagers.RTNPathProgressBarManagerDelegate
import com.facebook.react.viewmanagers.RTNPathProgressBarManagerInterface
import com.facebook.react.views.view.ReactViewGroup
import com.facebook.react.views.view.ReactViewManager
import com.yy.mobile.reactnative.utils.RLog

class PathProgressBarManager : ReactViewManager(), RTNPathProgressBarManagerInterface<ReactViewGroup> {
    /**
     * Generated delegate that maps prop names and commands onto this class's interface methods.
     */
    private val mDelegate: ViewManagerDelegate<ReactViewGroup> = RTNPathProgressBarManagerDelegate(this)

    companion object {
        const val TAG: String = "PathProgressBarManager"
        const val REACT_CLASS = "RTNPathProgressBar"
        const val PROP_COLORS = "colors"
        const val PROP_LOCATIONS = "locations"
        const val PROP_START_POS = "startPoint"
        const val PROP_END_POS = "endPoint"
        const val PROP_ANGLE = "angle"
        const val PROP_ANGLE_CENTER = "angleCenter"
        const val PROP_USE_ANGLE = "useAngle"
    }

    override fun getDelegate(): ViewManagerDelegate<ReactViewGroup> = mDelegate
    override fun getName(): String = REACT_CLASS
    override fun createViewInstance(context: ThemedReactContext): ReactViewGroup = PathProgressBar(context)

    /**
     * Used as 100 when the prop is absent; it is stored only, and refresh later clamps progress
     * against it.
     */
    @ReactProp(defaultInt = 100, name = "maxProgress")
    override fun setMaxProgress(view: ReactViewGroup, maxProgress: Int) {
        RLog.info(TAG, "setMaxProgress = $maxProgress")
        val progressBar = if (view is PathProgressBar) view else null
        progressBar?.setMaxProgress(maxProgress)
    }

    /**
     * Defaults to 50 and is stored without clamping; refresh clamps it after the batch.
     */
    @ReactProp(defaultInt = 50, name = "progress")
    override fun setProgress(view: ReactViewGroup, progress: Int) {
        RLog.info(TAG, "setProgress = $progress")
        val progressBar = if (view is PathProgressBar) view else null
        progressBar?.setProgress(progress)
    }

    /**
     * Stored only; at refresh rebuildPath turns it into phase and gradient rotation.
     */
    @ReactProp(name = "startPos")
    override fun setStartPos(view: ReactViewGroup?, startPos: Int) {
        RLog.debug(TAG, "setStartPos: $startPos")
        val progressBar = if (view is PathProgressBar) view else null
        progressBar?.setStartPos(startPos)
    }

    /**
     * 0 means clockwise and any other value counterclockwise.
     */
    @ReactProp(name = "direction")
    override fun setDirection(view: ReactViewGroup?, direction: Int) {
        RLog.debug(TAG, "setDirection: $direction")
        val progressBar = if (view is PathProgressBar) view else null
        progressBar?.setDirection(direction)
    }

    /**
     * Runs after every prop in a batch has been set, so refresh sees them all together rather than
     * rebuilding the path once per setter with partial values.
     */
    override fun onAfterUpdateTransaction(view: ReactViewGroup) {
        super.onAfterUpdateTransaction(view)
        RLog.info(TAG, "onAfterUpdateTransaction")
        (if (view is PathProgressBar) view else null)?.refresh()
    }

    /**
     * Commands go first to the superclass, then to the generated delegate.
     */
    override fun receiveCommand(root: ReactViewGroup, commandId: String?, args: ReadableArray?) {
        super.receiveCommand(root, commandId, args)
        getDelegate().receiveCommand(root, commandId, args)
    }

    /**
     * A null array is ignored and the previous colors stay; an empty array turns drawing off in
     * the view.
     */
    @ReactProp(name = PROP_COLORS)
    override fun setColors(view: ReactViewGroup, colors: ReadableArray?) {
        RLog.info(TAG, "setColors: $colors")
        colors?.let { cs ->
            (if (view is PathProgressBar) view else null)?.setColors(cs)
        }
    }

    /**
     * A null array is ignored and the previous locations stay; any non-empty list must match the
     * colors in length.
     */
    @ReactProp(name = PROP_LOCATIONS)
    override fun setLocations(view: ReactViewGroup, locations: ReadableArray?) {
        RLog.info(TAG, "setLocations: $locations")
        locations?.let { l ->
            (if (view is PathProgressBar) view else null)?.setLocations(l)
        }
    }

    /**
     * Per-corner x,y radius pairs in dip; the view converts them to pixels and re-evaluates circle
     * versus round rect mode.
     */
    @ReactProp(name = "nativeBorderRadius")
    override fun setNativeBorderRadius(view: ReactViewGroup, radius: ReadableArray?) {
        RLog.info(TAG, "setNativeBorderRadius: $radius")
        radius?.let { ra ->
            (if (view is PathProgressBar) view else null)?.setBorderRadii(ra)
        }
    }

    /**
     * Width in dip; the view converts it to pixels for both the progress and background paints.
     */
    @ReactProp(name = "nativeBorderWidth")
    override fun setNativeBorderWidth(view: ReactViewGroup, borderWidth: Float) {
        RLog.info(TAG, "setNativeBorderWidth: $borderWidth")
        (if (view is PathProgressBar) view else null)?.setBorderWidth(borderWidth)
    }

    override fun setNativeProgress(view: ReactViewGroup, progress: Int, animated: Boolean) {
        RLog.info(TAG, "setNativeProgress, progress: $progress, animated: $animated")
    }

    override fun setAngle(view: ReactViewGroup?, angle: Float) {
    }

    override fun setAngleCenter(view: ReactViewGroup?, angleCenter: ReadableMap?) {
    }

    override fun setColorRotate(view: ReactViewGroup?, colorRotate: Float) {
    }

    override fun setEndPoint(view: ReactViewGroup?, endPoint: ReadableMap?) {
    }

    override fun setPhase(view: ReactViewGroup?, phase: Float) {
    }

    override fun setPhaseOffset(view: ReactViewGroup?, phaseOffset: Float) {
    }

    override fun setStartPoint(view: ReactViewGroup?, startPoint: ReadableMap?) {
    }

    override fun setUseAngle(view: ReactViewGroup?, useAngle: Boolean) {
    }
}

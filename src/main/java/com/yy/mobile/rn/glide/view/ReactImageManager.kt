/*
 * Registers RN's RCTImageView component with views drawn by ReactImageView through Glide. Each
 * ReactProp setter converts a JS value, such as dp to px or a resizeMode string to scale and tile
 * types, and passes it on to the view. After every update batch, onAfterUpdateTransaction calls
 * loadImage once. The load events are exported as direct events named onLoadStart, onProgress,
 * onLoad, onError and onLoadEnd.
 */
package com.yy.mobile.rn.glide.view

import android.graphics.Color
import android.graphics.PorterDuff
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.ViewProps
import com.facebook.react.uimanager.annotations.ReactProp
import com.facebook.react.uimanager.annotations.ReactPropGroup
import com.facebook.react.views.image.ImageLoadEvent
import com.facebook.react.views.image.ImageResizeMethod
import com.yy.mobile.rn.glide.rootdrawable.sacletype.ImageResizeMode

/**
 * RN's `<Image>` (RCTImageView) drawn by [ReactImageView] with Glide: the props of RN's image
 * manager, applied together after each update transaction by [ReactImageView.loadImage].
 */
class ReactImageManager : SimpleViewManager<ReactImageView>() {

    override fun getName(): String = REACT_CLASS

    override fun createViewInstance(reactContext: ThemedReactContext): ReactImageView = ReactImageView(reactContext)

    /**
     * The array of source entries, passed to the view as given; null when the prop is removed.
     */
    @ReactProp(name = "src")
    fun setSource(view: ReactImageView, sources: ReadableArray?) = view.setSource(sources)

    @ReactProp(name = "blurRadius")
    fun setBlurRadius(view: ReactImageView, blurRadius: Float) = view.setBlurRadius(blurRadius)

    @ReactProp(name = "defaultSrc")
    fun setDefaultSource(view: ReactImageView, source: String?) = view.setDefaultSource(source)

    @ReactProp(name = "loadingIndicatorSrc")
    fun setLoadingIndicatorSource(view: ReactImageView, source: String?) = view.setLoadingIndicatorSource(source)

    /**
     * Color props arrive as ARGB ints, or null when unset.
     */
    @ReactProp(name = "borderColor", customType = "Color")
    fun setBorderColor(view: ReactImageView, borderColor: Int?) = view.setBorderColor(borderColor)

    @ReactProp(name = "overlayColor", customType = "Color")
    fun setOverlayColor(view: ReactImageView, overlayColor: Int?) = view.setOverlayColor(overlayColor)

    /**
     * A dp value, passed on without conversion here.
     */
    @ReactProp(name = "borderWidth")
    fun setBorderWidth(view: ReactImageView, borderWidth: Float) = view.setBorderWidth(borderWidth)

    @ReactPropGroup(
        names = [ViewProps.BORDER_RADIUS, ViewProps.BORDER_TOP_LEFT_RADIUS, ViewProps.BORDER_TOP_RIGHT_RADIUS,
            ViewProps.BORDER_BOTTOM_RIGHT_RADIUS, ViewProps.BORDER_BOTTOM_LEFT_RADIUS],
        defaultFloat = Float.NaN
    )
    /**
     * Index 0 is borderRadius and 1 to 4 are the corners in the order listed, e.g. index 2 (top
     * right) becomes corner 1.
     */
    fun setBorderRadius(view: ReactImageView, index: Int, borderRadius: Float) {
        // NaN means unset and is passed on as NaN; otherwise dp becomes px, e.g. 8 dp at density 3
        // gives 24 px.
        val radius = if (borderRadius.isNaN()) borderRadius else PixelUtil.toPixelFromDIP(borderRadius)
        if (index == 0) view.setBorderRadius(radius) else view.setBorderRadiusAt(radius, index - 1)
    }

    @ReactProp(name = ViewProps.RESIZE_MODE)
    fun setResizeMode(view: ReactImageView, resizeMode: String?) {
        // Scale type and tile mode always come from the same string: "repeat" gives FIT_XY with
        // REPEAT, and null gives CENTER_CROP with CLAMP.
        view.setScaleType(ImageResizeMode.toScaleType(resizeMode))
        view.setTileMode(ImageResizeMode.toTileMode(resizeMode))
    }

    @ReactProp(name = ViewProps.RESIZE_METHOD)
    fun setResizeMethod(view: ReactImageView, resizeMethod: String?) {
        // Values other than "resize" and "scale" fall back to AUTO.
        view.setResizeMethod(
            when (resizeMethod) {
                "resize" -> ImageResizeMethod.RESIZE
                "scale" -> ImageResizeMethod.SCALE
                else -> ImageResizeMethod.AUTO
            }
        )
    }

    @ReactProp(name = "tintColor", customType = "Color")
    fun setTintColor(view: ReactImageView, tintColor: Int?) {
        // Transparent counts as no tint; otherwise SRC_IN paints the tint over the image's opaque
        // pixels and keeps their alpha.
        if (tintColor == null || tintColor == Color.TRANSPARENT) view.clearColorFilter()
        else view.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN)
    }

    @ReactProp(name = "progressiveRenderingEnabled")
    fun setProgressiveRenderingEnabled(view: ReactImageView, enabled: Boolean) =
        view.setProgressiveRenderingEnabled(enabled)

    /**
     * Milliseconds, handed to the view unchanged.
     */
    @ReactProp(name = "fadeDuration")
    fun setFadeDuration(view: ReactImageView, durationMs: Int) = view.setFadeDuration(durationMs)

    /**
     * Sets whether the view emits the load events exported below.
     */
    @ReactProp(name = "shouldNotifyLoadEvents")
    fun setLoadHandlersRegistered(view: ReactImageView, shouldNotifyLoadEvents: Boolean) =
        view.setShouldNotifyLoadEvents(shouldNotifyLoadEvents)

    /**
     * Extra request headers for loading the source; null when removed.
     */
    @ReactProp(name = "headers")
    fun setHeaders(view: ReactImageView, headers: ReadableMap?) = view.setHeaders(headers)

    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        // Adds to the base class's events, or to a new map when it returns null.
        val events = super.getExportedCustomDirectEventTypeConstants() ?: HashMap()
        listOf(
            ImageLoadEvent.ON_LOAD_START to "onLoadStart", ImageLoadEvent.ON_PROGRESS to "onProgress",
            ImageLoadEvent.ON_LOAD to "onLoad", ImageLoadEvent.ON_ERROR to "onError",
            ImageLoadEvent.ON_LOAD_END to "onLoadEnd"
        ).forEach { (type, handler) ->
            events[ImageLoadEvent.eventNameForType(type)] = MapBuilder.of("registrationName", handler)
        }
        // Each event name from ImageLoadEvent.eventNameForType now maps to its JS handler name.
        return events
    }

    override fun onAfterUpdateTransaction(view: ReactImageView) {
        // Runs after every prop of the batch has been set, so one load sees the complete state.
        super.onAfterUpdateTransaction(view)
        view.loadImage()
    }

    companion object {
        /**
         * The same name as RN's built-in image component, so JS Image elements are created by this
         * manager.
         */
        const val REACT_CLASS = "RCTImageView"
    }
}

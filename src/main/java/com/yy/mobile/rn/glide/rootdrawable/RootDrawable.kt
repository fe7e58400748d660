/*
 * Size, padding, state, level and opacity queries go to the inner drawable and fall back to the
 * base Drawable defaults when none is set. The inner drawable's bounds are kept equal to the
 * wrapper's on every bounds change and again on every draw. Alpha, color filter and bitmap
 * filtering are both stored and forwarded, but the hotspot is only forwarded. A drawable set after
 * a hotspot call therefore does not get it.
 */
package com.yy.mobile.rn.glide.rootdrawable

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Drawable

/**
 * Forwards calls to a swappable inner drawable. Alpha, color filter and bitmap filtering set here
 * are stored and replayed onto each new inner drawable. The inner drawable's invalidations and
 * schedules, such as an animation's next frame, come back through this wrapper's own callback.
 */
open class RootDrawable(drawable: Drawable? = null) : Drawable(), Drawable.Callback {

    private val properties: DrawableProperties = DrawableProperties()

    /**
     * At construction the stored properties are all null, so only the callback is attached here
     * and nothing is replayed.
     */
    var drawable: Drawable? = drawable?.also { it.callback = this }
        set(value) {
            // Stored settings are applied before the swap so the new drawable already has the
            // wrapper's alpha and filter on its first draw.
            properties.apply(value)
            value?.callback = this
            field = value
            invalidateSelf()
        }

    override fun draw(canvas: Canvas) {
        drawable?.apply {
            // Bounds are copied on each draw, so an inner drawable set after the last bounds
            // change still fills the wrapper.
            bounds = this@RootDrawable.bounds
            draw(canvas)
        }
    }

    override fun getConstantState(): ConstantState? {
        return drawable?.constantState ?: super.getConstantState()
    }

    override fun getCurrent(): Drawable {
        return drawable ?: super.getCurrent()
    }

    override fun getIntrinsicHeight(): Int {
        return drawable?.intrinsicHeight ?: super.getIntrinsicHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return drawable?.intrinsicWidth ?: super.getIntrinsicWidth()
    }

    override fun getOpacity(): Int {
        // With no inner drawable this returns 0, which equals PixelFormat.UNKNOWN.
        return drawable?.opacity ?: 0
    }

    override fun getPadding(padding: Rect): Boolean {
        return drawable?.getPadding(padding) ?: super.getPadding(padding)
    }

    override fun isStateful(): Boolean {
        return drawable?.isStateful ?: false
    }

    override fun mutate(): Drawable {
        // When an inner drawable exists, the caller receives its mutated instance instead of this
        // wrapper.
        return drawable?.mutate() ?: this
    }

    override fun onBoundsChange(bounds: Rect) {
        drawable?.let {
            it.bounds = bounds
        }
    }

    override fun onLevelChange(level: Int): Boolean {
        return drawable?.setLevel(level) ?: super.onLevelChange(level)
    }

    override fun onStateChange(state: IntArray): Boolean {
        return drawable?.setState(state) ?: super.onStateChange(state)
    }

    override fun setAlpha(alpha: Int) {
        properties.alpha = alpha
        drawable?.let {
            it.alpha = alpha
        }
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        properties.colorFilter = colorFilter
        drawable?.let {
            it.colorFilter = colorFilter
        }
    }

    override fun setFilterBitmap(filter: Boolean) {
        properties.filterBitmap = filter
        drawable?.let {
            it.isFilterBitmap = filter
        }
    }

    override fun setHotspot(x: Float, y: Float) {
        drawable?.let {
            it.setHotspot(x, y)
        }
    }

    /**
     * The `who` argument is ignored, so any inner drawable's invalidation or scheduling is
     * reported as the wrapper's own.
     */
    override fun invalidateDrawable(who: Drawable) = invalidateSelf()

    override fun scheduleDrawable(who: Drawable, what: Runnable, `when`: Long) = scheduleSelf(what, `when`)

    override fun unscheduleDrawable(who: Drawable, what: Runnable) = unscheduleSelf(what)

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // The super call records visibility on the wrapper; the inner drawable's result is
        // returned when present, otherwise the wrapper's.
        val changed = super.setVisible(visible, restart)
        return drawable?.setVisible(visible, restart) ?: changed
    }
}

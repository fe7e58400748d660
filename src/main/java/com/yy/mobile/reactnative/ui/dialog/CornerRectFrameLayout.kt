/*
 * setCorners turns four per-corner radii into the eight-value array that Path.addRoundRect takes
 * and asks for a redraw. dispatchDraw then clips the children to that rounded rectangle, and skips
 * clipping entirely while all radii are zero.
 */
package com.yy.mobile.reactnative.ui.dialog

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The dialog content frame: clips its children to a rectangle whose four corners have their own
 * radius, in pixels (set by YYCommonRnDialogFragment from YYRnDialogStyleParams.Corner).
 */
open class CornerRectFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Holds x/y radius pairs in the order top-left, top-right, bottom-right, bottom-left, which is
     * the order addRoundRect reads them.
     */
    private val radii = FloatArray(8)
    private val clipPath = Path()
    private val bounds = RectF()

    fun setCorners(leftTop: Int, rightTop: Int, leftBottom: Int, rightBottom: Int) {
        // Each radius fills both values of its pair, and the bottom corners go in right before
        // left. For example, setCorners(12, 12, 0, 0) gives [12,12,12,12,0,0,0,0], which rounds
        // only the top edge.
        intArrayOf(leftTop, leftTop, rightTop, rightTop, rightBottom, rightBottom, leftBottom, leftBottom)
            .forEachIndexed { i, r -> radii[i] = r.toFloat() }
        invalidate()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (radii.all { it == 0f }) {
            super.dispatchDraw(canvas)
            return
        }
        // The bounds are rebuilt from the current size on every draw, so a resize needs no new
        // setCorners call.
        bounds.set(0f, 0f, width.toFloat(), height.toFloat())
        clipPath.reset()
        clipPath.addRoundRect(bounds, radii, Path.Direction.CW)
        // Saving first and restoring to that count means the clip affects only the children's
        // drawing, not whatever is drawn on this canvas afterwards.
        val save = canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(save)
    }
}

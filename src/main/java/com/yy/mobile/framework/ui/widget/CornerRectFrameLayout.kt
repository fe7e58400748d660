/*
 * Rounds the corners of a FrameLayout by clipping it to a rounded-rectangle outline. Mode and
 * radius come from XML attributes at construction, and each setter rebuilds the outline provider
 * and redraws. The mode is kept as an enum ordinal, so XML integers and MODE values share one
 * numbering. For one-sided modes the rectangle is stretched past a view edge by the radius,
 * leaving only the chosen side rounded.
 */
package com.yy.mobile.framework.ui.widget

import android.content.Context
import android.graphics.Outline
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.FrameLayout
import com.yy.mobile.framework.R

open class CornerRectFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : FrameLayout(context, attrs, defStyleAttr) {

    enum class MODE {
        NONE,
        ALL,
        TOP,
        LEFT,
        RIGHT,
        BOTTOM
    }

    private var radius = 0
    private var roundMode = MODE.NONE.ordinal
    private var clipPath: Path? = null
    private var clipRect: Rect? = null

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CornerRectFrameLayout)
        // Any integer that matches no MODE ordinal falls to the else branch of computeClipRect and
        // yields no outline.
        roundMode = typedArray.getInteger(R.styleable.CornerRectFrameLayout_roundMode, MODE.NONE.ordinal)
        radius = typedArray.getDimension(R.styleable.CornerRectFrameLayout_roundRadius, 0f).toInt()
        typedArray.recycle()
        clipPath = Path()
        clipPath?.fillType = Path.FillType.EVEN_ODD
        updateOutline()
    }

    /**
     * Example for TOP with width 100, height 60 and radius 12: the rect is (0,0,100,72), so the
     * bottom corners sit 12px below the view and are cut off, leaving only the top two rounded.
     */
    private fun computeClipRect(): Rect? {
        return when (roundMode) {
            MODE.ALL.ordinal -> {
                Rect(0, 0, width, height)
            }
            MODE.TOP.ordinal -> {
                Rect(0, 0, width, height + radius)
            }
            MODE.LEFT.ordinal -> {
                Rect(0, 0, width + radius, height)
            }
            MODE.RIGHT.ordinal -> {
                Rect(-radius, 0, width, height)
            }
            MODE.BOTTOM.ordinal -> {
                Rect(0, -radius, width, height)
            }
            else -> {
                null
            }
        }
    }

    private fun updateOutline() {
        // NONE only turns clipping off; the earlier provider stays set.
        if (this.roundMode == MODE.NONE.ordinal) {
            this.clipToOutline = false
        } else {
            this.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    // Width and height are read each time the outline is requested, so the rect
                    // follows the current layout size.
                    val clipRect = computeClipRect() ?: return
                    outline.setRoundRect(
                        clipRect, mRadius.toFloat()
                    )
                }

            }
            this.clipToOutline = true
        }
    }

    var mRadius: Int
        get() = this.radius
        set(value) {
            this.radius = value
        }

    fun setRoundMode(roundMode: MODE, radius: Int) {
        updateRound(roundMode.ordinal,radius)
    }

    fun updateRound(roundMode: Int, radius: Int) {
        this.roundMode = roundMode
        this.radius = radius
        updateOutline()
        postInvalidate()
    }

    fun setCornerRadius(radius: Int) {
        this.radius = radius
        updateOutline()
        postInvalidate()
    }

    /**
     * Returns early on an unchanged mode to skip rebuilding the outline and redrawing.
     */
    fun setRoundMode(roundMode: Int) {
        if (this.roundMode == roundMode) return
        this.roundMode = roundMode
        updateOutline()
        postInvalidate()
    }

    fun setRoundMode(roundMode: MODE) {
        if (this.roundMode != roundMode.ordinal) {
            this.roundMode = roundMode.ordinal
            updateOutline()
            postInvalidate()
        }
    }
}

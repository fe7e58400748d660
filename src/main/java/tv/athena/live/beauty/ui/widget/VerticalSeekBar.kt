/*
 * Makes a SeekBar run bottom to top, and adds a small view lookup cache and a visibility callback.
 * onMeasure and onSizeChanged swap width and height before the superclass sees them. onDraw turns
 * the canvas a quarter turn and then paints the two track segments on either side of the thumb.
 * Touch input and setProgress both call onSizeChanged afterwards so the superclass recomputes its
 * thumb placement with the swapped dimensions.
 */
package tv.athena.live.beauty.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import kotlin.jvm.JvmOverloads
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx
import tv.athena.live.beauty.ui.newui.utils.paddingEndCompat
import tv.athena.live.beauty.ui.newui.utils.paddingStartCompat
import tv.athena.live.beauty.utils.LogWrapper

class VerticalSeekBar @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : SeekBar(context, attrs, defStyle) {

    val viewCache: MutableMap<Int, View> = mutableMapOf()

    fun clearViews() {
        viewCache.clear()
    }

    /**
     * A cached view is returned directly; otherwise the lookup result is stored only when it is
     * non-null, and entries stay until clearViews is called.
     */
    fun findCachedViewById(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * dispatch visible/gone
     */
    var visibleChange: ((Boolean) -> Unit) = {}

    companion object {
        private const val TAG = "VerticalSeekBar"
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * These dp values are converted to pixels once, at construction.
     */
    private var strokeWidth = 2f.floatDpToPx().toFloat()
    private val thumbRange = 26f.floatDpToPx().toFloat()
    private val edgePadding = 2f.floatDpToPx().toFloat()
    private var progressColor = Color.parseColor("#FFE600")

    fun setStrokeWidth(width: Float) {
        this.strokeWidth = width
    }

    override fun onDraw(canvas: Canvas) {
        // Rotating by -90 and shifting by -height makes the superclass's horizontal drawing lie
        // along the view's height.
        canvas.rotate(-90f)
        canvas.translate(-height.toFloat(), 0f)
        super.onDraw(canvas)

        paint.style = Paint.Style.FILL
        paint.strokeWidth = strokeWidth
        paint.color = progressColor

        val centerLine = (width - paddingStartCompat - paddingEndCompat) / 2
        val indicatorHeight = height - paddingBottom - paddingTop

        // compensate for the thumb offset relative to the middle of the range
        val divProgressRate = (progress - min).toFloat() / (max - min)
        val divBottom = indicatorHeight.toFloat() * divProgressRate
        val fixOffset = (divProgressRate - (max - min).toFloat() / 2 / max) * thumbRange


        LogWrapper.info(TAG, " progress:$progress," +
                "progressRate:$divProgressRate," +
                "thumbOffset:$fixOffset")

        // This segment runs from the far side of the thumb gap to height minus paddingBottom, and
        // it is skipped once the gap reaches the end of the indicator.
        val endSize = divBottom + thumbRange/2 + edgePadding - fixOffset
        if (endSize < indicatorHeight) {
            val endRect = RectF((height - paddingBottom).toFloat(), centerLine - strokeWidth / 2,
                    endSize, centerLine + strokeWidth / 2)
            canvas.drawRoundRect(endRect, strokeWidth, strokeWidth, paint)
        }

        // This is the mirror segment toward the start, and it is skipped when the gap extends past
        // zero.
        val startSize = (divBottom - thumbRange/2 - edgePadding) - fixOffset
        if (startSize > 0f) {
            val startRect = RectF(startSize, centerLine - strokeWidth / 2,
                    paddingTop.toFloat(), centerLine + strokeWidth / 2)
            canvas.drawRoundRect(startRect, strokeWidth, strokeWidth, paint)
        }
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The superclass measures with the specs swapped, then the results are swapped back so the
        // view takes tall space.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec)
        setMeasuredDimension(measuredHeight, measuredWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(h, w, oldh, oldw)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabled) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // The top of the view maps to max; with max 100, height 200 and y 50 this gives
                // 100 - 25 = 75.
                progress = max - (max.toFloat() * event.y / height).toInt()
                onSizeChanged(width, height, 0, 0)
            }
        }
        return true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // This passes true only for VISIBLE, so both INVISIBLE and GONE report false.
        visibleChange?.invoke(visibility == View.VISIBLE)
    }

    @Synchronized
    override fun setProgress(progress: Int) {
        super.setProgress(progress)
        onSizeChanged(width, height, 0, 0)
    }

    fun setProgressColor(buiPrimaryColor: Int) {
        // invalidate is needed so onDraw repaints the segments in the new color.
        this.progressColor = buiPrimaryColor;
        invalidate()
    }
}

/*
 * Draws a colour-picker indicator as three concentric circles centred in the view: a thin grey
 * ring of radius 7dp, a 10dp-wide ring in the current colour, and a 2dp white ring near the edge.
 * The outer two radii are derived from half the width. setColor takes a colour int,
 * setDefaultColor parses a colour string, and both schedule a redraw through postInvalidate.
 */
package tv.athena.live.beauty.ui.matting.view.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.utils.LogWrapper

class GreenMattingTakeColorView : View {
    constructor(context: Context) : super(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var currentColor: Int = Color.parseColor("#FFFFFF")
    private var strokePaint = Paint().apply {
        color = Color.parseColor("#D3D3D3")
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(1).toFloat()
        isAntiAlias = true
    }
    private var whitePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(2).toFloat()
        isAntiAlias = true
    }
    private var colorPaint = Paint().apply {
        color = color
        style = Paint.Style.STROKE
        strokeWidth = dpToPx(10).toFloat()
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val cX = width / 2f
        val cY = height / 2f
        // The colour is copied into the paint on every draw, so the ring always shows the latest
        // currentColor.
        colorPaint?.color = currentColor
        canvas.drawCircle(cX, cY, dpToPx(7).toFloat(), strokePaint)
        // For a 40dp-wide view, cX is 20dp, so this ring is centred at 15dp and its 10dp stroke
        // spans 10dp to 20dp, with the white ring drawn at 19dp on top of it.
        canvas.drawCircle(cX, cY, (cX - dpToPx(5)), colorPaint)
        canvas.drawCircle(cX, cY, (cX - dpToPx(1)), whitePaint)
    }

    fun setColor(color: Int) {
        currentColor = color
        postInvalidate()
    }

    fun setDefaultColor(color: String?) {
        try {
            currentColor = Color.parseColor(color)
            postInvalidate()
        } catch (e: Exception) {
            LogWrapper.warn("ColorView", "setColor: $color")
        }
    }
}

/*
 * A LinearLayout that can draw a small filled dot at its top edge when needShowRedPoint is set.
 * onMeasure widens the measured width by the dot radius plus padding to make room for it.
 * dispatchDraw paints the dot after the children, so it appears above them. The class also carries
 * the same id-to-view lookup cache as the other widgets.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.isRtlEnabled

class RedPointLinearLayout(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    /**
     * Changing this does not trigger a redraw by itself; the dot appears or disappears on the next
     * draw.
     */
    var needShowRedPoint = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    companion object {
        private val redPointRadius = 3.dpToPx()
        private val redPointPadding = 3.dpToPx()
    }
    init {
        paint.color = Color.parseColor("#FA3F45")
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()
    fun clearViewCache(){
        viewCache.clear()
    }

    fun findCachedView(viewId: Int): View? {
        viewCache[viewId]?.let {
            return it
        } ?: run {
            findViewById<View>(viewId)?.let {
                viewCache[viewId] = it
                return it
            }
        }
        return null
    }


    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)
        drawRedPoint(canvas)
    }

    override fun drawChild(canvas: Canvas, child: View?, drawingTime: Long): Boolean {
        return super.drawChild(canvas, child, drawingTime)
    }

    private fun drawRedPoint(canvas: Canvas) {
        if(!needShowRedPoint) {
            return
        }
        // In RTL with a width of 100dp, the center x is 3dp + (100dp - 50dp) / 2 = 28dp. In LTR
        // the center sits one radius in from the right edge.
        val startX = if(isRtlEnabled()) {
            redPointRadius + (measuredWidth - 50.dpToPx()) / 2f
        } else {
            measuredWidth - redPointRadius
        }
        // A center y equal to the radius makes the circle touch the top edge.
        canvas.drawCircle(startX.toFloat(), redPointRadius.toFloat(), redPointRadius.toFloat(), paint)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Adds 6dp of width (radius plus padding), so a child row measured at 80dp reports 86dp.
        setMeasuredDimension(measuredWidth + redPointRadius + redPointPadding, measuredHeight)
    }
}

/*
 * A TextView that paints a small filled dot after its text when needShowRedPoint is set. onMeasure
 * adds room to the width for the dot, and drawRedPoint places the dot near the start or end
 * padding depending on layout direction. The class also holds the same id-to-view lookup cache as
 * the other widgets.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.getPaddingEndCompat
import tv.athena.live.beauty.ui.newui.utils.getPaddingStartCompat
import tv.athena.live.beauty.ui.newui.utils.isRtlEnabled

class RedPointTextView(context: Context) : TextView(context) {
    /**
     * Changing this does not invalidate the view; the dot updates on the next draw.
     */
    var needShowRedPoint = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    init {
        paint.color = Color.parseColor("#FA3F45")
        paint.style = Paint.Style.FILL_AND_STROKE
    }

    companion object {
        private val redPointRadius = 3.dpToPx()
        private val redPointPadding = 3.dpToPx()
    }

    /**
     * Cached results stay until clearViewCache is called, so a removed view can still be returned.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()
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

    private fun drawRedPoint(canvas: Canvas?) {
        if(needShowRedPoint) {
            canvas?.let { canvas1->
                val paddingStart = if(isRtlEnabled()) {
                    this.getPaddingStartCompat()
                } else {
                    measuredWidth - redPointRadius - redPointPadding - this.getPaddingEndCompat()
                }
                // The center y is 3dp + 2 × 3dp, which is 9dp below the view's top edge.
                canvas1.drawCircle(paddingStart.toFloat(), redPointRadius + redPointPadding * 2f, redPointRadius.toFloat(), paint)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas);
        drawRedPoint(canvas)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Adds 6dp (radius plus padding) to the width. The LTR dot position above is computed from
        // this widened width.
        setMeasuredDimension(measuredWidth + redPointRadius + redPointPadding, measuredHeight)
    }
}

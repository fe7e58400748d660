/*
 * A GridView whose height is capped by a maxHeight attribute given in dp. The attribute is read
 * once at construction and converted to pixels. Each onMeasure then swaps the height spec for an
 * AT_MOST spec with that cap and writes the same height into the layout params before GridView
 * measures.
 */
package tv.athena.revenue.payui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import tv.athena.revenue.paybaseui.R
import tv.athena.revenue.payui.utils.DensityUtils

class MaxHeightGridView : GridView {

    private var maxHeight = unsetHeight

    companion object {
        private const val unsetHeight = -0x1
        private const val defaultMaxHeight = 0x1fffffff
    }

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs, defStyleAttr)
    }


    private fun init(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightGridView)
        // Only explicitly set values other than -1 are converted, e.g. 200 becomes
        // DensityUtils.dpToPx(200); the default and -1 pass through unchanged.
        maxHeight = a.getInteger(R.styleable.MaxHeightGridView_maxHeight, defaultMaxHeight).let {
            if (
                it != defaultMaxHeight && it != unsetHeight
            ) {
                DensityUtils.dpToPx(it)
            } else {
                it
            }
        }
        a.recycle()
    }

    /**
     * 宽度不变，高度是非精确模式，最大高度为maxHeight
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var mSpec = heightMeasureSpec
        try {
            var h = MeasureSpec.getSize(heightMeasureSpec)
            // maxHeight is -1 only when the attribute was set to -1; the parent's size is then
            // kept but made UNSPECIFIED, so the parent does not bound the grid.
            if (maxHeight != unsetHeight) {
                mSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
                h = maxHeight
            } else {
                mSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.UNSPECIFIED)
            }
            // With no layout params yet this throws, and the catch just logs, leaving mSpec as
            // already chosen.
            layoutParams.apply {
                height = h
            }
        } catch (e: Exception) {
            RLog.g("ScrollViewWithMaxHeight", "error: $e")
        } finally {
            // Runs in finally so the view is always measured, even when the height adjustment
            // fails.
            super.onMeasure(widthMeasureSpec, mSpec)
        }
    }
}

/*
 * Grid layout manager that sets each item's width, and optionally its height, to an equal share of
 * the available width.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenWidth
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 网格布局，item大小按父宽度（未指定时取屏幕短边减去margin）平分
 */
open class BeautyGridLayoutManager @JvmOverloads constructor(context: Context?,
                                                             spanCount: Int = 5,
                                                             private val margin: Int = 0,
                                                             private val isSameHeightAndWidth: Boolean = false,
                                                             private val parentWidth: Int = 0) :
    GridLayoutManager(context, spanCount) {
    /**
     * Starts at 56dp in pixels, but the init block replaces it right after construction.
     */
    private var size = 56f.floatDpToPx()
    init {
        calculateItemSize(spanCount)
    }

    private fun calculateItemSize(spanCount: Int) {
        // Without a positive parentWidth, the shorter screen side minus margin is used, so the
        // result is the same in either orientation.
        val availableWidth = if (parentWidth <= 0) getScreenWidth().coerceAtMost(getScreenHeight()) - margin else parentWidth

        // Integer division truncates: 1080 available pixels over 5 spans gives 216, and a
        // spanCount of zero throws.
        size = availableWidth / spanCount
        LogWrapper.info("BeautyGridLayoutManager", "size = $size, parentWidth = $parentWidth")
    }

    override fun generateLayoutParams(context: Context?, attrs: AttributeSet?): RecyclerView.LayoutParams {
        val lp = super.generateLayoutParams(context, attrs)
        if(isSameHeightAndWidth) {
            // Items are square only when requested; otherwise the inflated height stays as it is.
            lp.height = size
        }
        lp.width = size
        return lp
    }
}

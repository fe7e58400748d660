/*
 * Finds which child view lies under a touch point given in the parent's coordinates. It shifts the
 * point into this group's own space, then tests children from the topmost down against their
 * bounds widened by a small margin.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.utils.LogWrapper

class MultiTextFakerViewGroup @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val logTag = "MultiTextFakerViewGroup"
    private val expand by lazy { dpToPx(5) }

    fun findTopChildUnder(parentX: Int, parentY: Int): View? {
        val locationX = parentX - left
        val locationY = parentY - top
        LogWrapper.info(logTag, "findTopChildUnderByParentView locationX=$locationX , locationY=$locationY")
        val childCount = this.childCount
        // Topmost child first; hit area is enlarged by expand on every side
        for (index in childCount - 1 downTo 0) {
            val view = getChildAt(index)
            // With expand at 10 px, a child spanning left 100 to right 200 accepts locationX from
            // 90 through 209, because lower edges are inclusive and upper edges exclusive.
            if (locationX >= view.left - expand
                && locationX < view.right + expand
                && locationY >= view.top - expand
                && locationY < view.bottom + expand
            ) {
                LogWrapper.info(logTag, "findTopChildUnderByParentView had child")
                return view
            }
        }
        return null
    }
}

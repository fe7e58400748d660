/*
 * Overrides the drag helper's hit test so small stickers are easier to grab. Children are scanned
 * from topmost down in the callback's drawing order, each with its bounds widened by 15dp on every
 * side. A MultiTextFakerViewGroup counts as hit only when its own findTopChildUnder finds a child,
 * so touches in gaps between its text lines fall through to stickers beneath. Any other child is
 * returned on any hit inside its widened box.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.Context
import android.view.View
import android.view.ViewGroup
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.multitext.MultiTextFakerViewGroup
import tv.athena.live.beauty.ui.newui.utils.dpToPx

/**
 * desc: 为了让多文字贴纸子View能点中
 */
class MultiStickerDragHelper(
    context: Context,
    private val mParent: ViewGroup,
    private val mCall: AndroidViewDragHelper.Callback,
) : AndroidViewDragHelper(context, mParent, mCall) {

    /**
     * Lazy, so the dp-to-pixel conversion runs on first hit test.
     */
    private val expand by lazy { 15.dpToPx() }

    override fun findTopChildUnder(x: Int, y: Int): View? {
        var result: View?
        run {
            // The last index is the topmost child; getOrderedChildIndex maps it to the actual
            // child position.
            var index = mParent.childCount - 1
            while (index >= 0) {
                val child = mParent.getChildAt(mCall.getOrderedChildIndex(index))
                // Example: with expand 45 px and child.left 100, x from 55 hits; right and bottom
                // edges stay exclusive.
                if (x >= child.left - expand && x < child.right+ expand && y >= child.top- expand && y < child.bottom+ expand) {
                    if (child is MultiTextFakerViewGroup) { // 如果是多行文字父View, 额外判断一下子View
                        val findTopChild = child.findTopChildUnder(x, y)
                        if (findTopChild != null) {
                            result = child
                            return result
                        }
                    } else { // 如果是其他子View, 直接返回
                        result = child
                        return result
                    }
                }
                index--
            }
        }
        // No child's widened bounds matched the point.
        result = null
        return result
    }
}

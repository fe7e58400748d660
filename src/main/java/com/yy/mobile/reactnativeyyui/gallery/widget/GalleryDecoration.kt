/*
 * Item decoration that pads the first item on the left and the last item on the right by half the
 * leftover width, so either end item can sit centered in the list.
 */
package com.yy.mobile.reactnativeyyui.gallery.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.yy.mobile.reactnative.utils.RLog

class GalleryDecoration(private val itemWidth: Int) : RecyclerView.ItemDecoration() {

    companion object {
        const val TAG = "GalleryDecoration"
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val params = view.layoutParams as? RecyclerView.LayoutParams
        // Without RecyclerView layout params the item is treated as position 0.
        val itemPosition = params?.viewLayoutPosition ?: 0
        if (itemPosition == 0) {
            val parentWidth = parent.measuredWidth
            // Example: a list 1000 wide with items 400 wide gives a 300 pixel left gap.
            outRect.left = (parentWidth - itemWidth) / 2
            RLog.debug(TAG, "getItemOffsets itemPosition = $itemPosition, itemWidth: $itemWidth, parentWidth: $parentWidth")
            return
        }
        // With only one item, position 0 returns early, so only the left gap is set.
        val endPosition = (parent.adapter?.itemCount ?: 1) - 1
        if (itemPosition == endPosition) {
            val parentWidth = parent.measuredWidth
            outRect.right = (parentWidth - itemWidth) / 2
            RLog.debug(TAG, "getItemOffsets itemPosition = $itemPosition, itemWidth: $itemWidth, parentWidth: $parentWidth")
            return
        }
        outRect.left = 0
        outRect.right = 0
    }
}

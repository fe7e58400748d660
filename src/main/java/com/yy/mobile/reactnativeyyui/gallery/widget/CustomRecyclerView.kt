/*
 * Horizontal list that scales items by their distance from its own center and can report how far
 * it has scrolled. After each layout it rescales the first inner view of every child between
 * minScale and maxScale, then runs the optional onLayoutInvoke callback. getCurrentOffset derives
 * the scroll distance from the first visible item and assumes equal item widths.
 */
package com.yy.mobile.reactnativeyyui.gallery.widget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.mobile.reactnative.utils.RLog
import kotlin.math.abs
import kotlin.math.min

class CustomRecyclerView @JvmOverloads constructor(
    context: Context,
) : RecyclerView(context) {
    companion object {
        const val TAG = "CustomRecyclerView"
    }

    var scrollOffset: Int = 0
    var itemWidth: Int = 0
    var onLayoutInvoke: (() -> Unit)? = null
    var minScale = 0.6f
    var maxScale = 1f
    /**
     * Scales are applied before the callback runs, so the callback sees the updated scales.
     */
    public override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        RLog.debug(TAG, "onLayout ===> changed: ${changed}")
        updateItemScales()
        onLayoutInvoke?.invoke()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
    }

    fun updateItemScales() {
        val screenCenter = measuredWidth / 2

        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val itemWidth = child.measuredWidth
            if (itemWidth <= 0) {
                continue
            }
            val childLeft = child.left
            val itemCenter = childLeft + itemWidth / 2

            // Capping the distance at one item width keeps the scale from dropping below minScale.
            val distanceToCenter = min(itemWidth, abs(itemCenter - screenCenter))
            // Example: a list 1000 wide with an item 400 wide centered at 700 gives distance 200
            // and scale 0.4*200/400+0.6 = 0.8, while centered at 500 the scale is 1.0.
            val scale = (maxScale - minScale).times(itemWidth - distanceToCenter).div(itemWidth)
                .plus(minScale)

            (child as? ViewGroup)?.getChildAt(0)?.scaleX = scale
            (child as? ViewGroup)?.getChildAt(0)?.scaleY = scale
        }
    }

    fun getCurrentOffset(): Int {
        // Returns 0 when no LinearLayoutManager is set or the first visible view cannot be found.
        val layoutManager = layoutManager as? LinearLayoutManager ?: return 0

        // 获取当前第一个可见的 Item 的位置
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // 获取当前第一个可见的 Item 的视图
        val firstVisibleView = layoutManager.findViewByPosition(firstVisibleItemPosition) ?: return 0

        // 获取第一个可见的 Item 的右边界和居中时的左边距
        val currentRightBorder = layoutManager.getDecoratedRight(firstVisibleView)
        val firstItemLeft = (measuredWidth - firstVisibleView.measuredWidth) / 2

        return if (firstVisibleItemPosition == 0) {
            // 如果是第一个 Item，根据其右边界计算偏移量
            firstVisibleView.measuredWidth + firstItemLeft - currentRightBorder
        } else {
            // 如果是其他项，计算它的偏移量
            val translationPoint = (measuredWidth - firstVisibleView.measuredWidth) / 2 + firstVisibleItemPosition * firstVisibleView.measuredWidth
            // Example: list width 1000, items 400 wide, scrolled 900: item 1 is first visible with
            // right border 200 and translationPoint 700, so the result is 400-200+700 = 900.
            firstVisibleView.measuredWidth - currentRightBorder + translationPoint
        }
    }
}

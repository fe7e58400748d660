package com.yy.mobile.reactnativeyyui.gallery.widget

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** Snaps the gallery so the page nearest the middle comes to rest centred; itemWidth is the page width. */
class GallerySnapHelper : LinearSnapHelper() {
    var itemWidth: Int = 0

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        if (itemWidth <= 0 || !layoutManager.canScrollHorizontally()) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView) ?: intArrayOf(0, 0)
        }
        val childCenter = layoutManager.getDecoratedLeft(targetView) + layoutManager.getDecoratedMeasuredWidth(targetView) / 2
        return intArrayOf(childCenter - layoutManager.width / 2, 0)
    }
}

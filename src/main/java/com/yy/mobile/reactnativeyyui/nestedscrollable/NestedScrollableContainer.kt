/*
 * React view group that walks up its ancestors to the nearest RecyclerView and passes the given
 * flag straight to that list's suppressLayout. A true value freezes the list's layout. Nothing
 * happens when no RecyclerView ancestor exists.
 */
package com.yy.mobile.reactnativeyyui.nestedscrollable

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import com.facebook.react.views.view.ReactViewGroup
import com.yy.mobile.reactnative.utils.RLog

class NestedScrollableContainer(context: Context) : ReactViewGroup(context) {

    fun suppressParentLayout(enableScroll: Boolean) {
        RLog.info("NestedScrollable", "enableScroll $enableScroll")
        // Find the nearest RecyclerView ancestor
        var parent = parent
        while (parent != null && parent !is RecyclerView) {
            parent = parent.parent
        }
        if (parent != null && parent is RecyclerView) {
            // Changing suppression while the list is mid-layout is refused with an error log, and
            // the request is not retried later.
            val isComputingLayout = parent.isComputingLayout
            if (isComputingLayout) {
                RLog.error("NestedScrollable", "Do not suppressLayout in layout or scroll $enableScroll")
            } else {
                parent.suppressLayout(enableScroll)
                RLog.info("NestedScrollable", "suppressLayout $enableScroll")
            }
        }
    }
}

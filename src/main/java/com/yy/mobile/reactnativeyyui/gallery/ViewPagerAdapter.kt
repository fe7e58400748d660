/*
 * Serves RN child views as RecyclerView pages, keeping them in a list whose order is the page
 * order. Each holder is a blank FrameLayout. Binding moves the page's view into that frame, first
 * detaching it from any frame that held it before. Every list change sends the matching notify
 * call so the RecyclerView can update its layout.
 */
package com.yy.mobile.reactnativeyyui.gallery

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/** The gallery's pages: the RN child views, each in a holder frame of the item width. */
class ViewPagerAdapter : RecyclerView.Adapter<ViewPagerAdapter.ViewHolder>() {
    private val childrenViews: MutableList<View> = ArrayList()
    /**
     * MATCH_PARENT until setItemWidth receives a positive width.
     */
    private var itemWidth = ViewGroup.LayoutParams.MATCH_PARENT

    class ViewHolder(val container: FrameLayout) : RecyclerView.ViewHolder(container)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val frame = FrameLayout(parent.context)
        frame.layoutParams = RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        /**
         * The frames take no part in saving or restoring view state.
         */
        frame.isSaveEnabled = false
        return ViewHolder(frame)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val container = holder.container
        // The width is applied again on every bind, because a holder may have been created before
        // itemWidth changed.
        container.layoutParams = container.layoutParams.also { it.width = itemWidth }
        val child = getChildAt(position)
        if (container.childCount > 0) container.removeAllViews()
        (child.parent as? ViewGroup)?.removeView(child)
        container.addView(child)
    }

    override fun getItemCount() = childrenViews.size

    fun setItemWidth(width: Int) {
        // Zero or negative widths mean full width; the full rebind makes every frame pick up the
        // new width.
        itemWidth = if (width > 0) width else ViewGroup.LayoutParams.MATCH_PARENT
        notifyDataSetChanged()
    }

    fun addChild(child: View, index: Int) {
        childrenViews.add(index, child)
        notifyItemInserted(index)
    }

    fun getChildAt(index: Int) = childrenViews[index]

    fun removeChild(child: View) {
        val index = childrenViews.indexOf(child)
        // A view that is not in the list is ignored.
        if (index > -1) removeChildAt(index)
    }

    fun removeChildAt(index: Int) {
        childrenViews.removeAt(index)
        notifyItemRemoved(index)
    }

    fun removeAll() {
        // Frames are emptied first, so no removed view stays attached to a recycled holder.
        for (view in childrenViews) (view.parent as? ViewGroup)?.removeView(view)
        val removed = childrenViews.size
        childrenViews.clear()
        // The size is read before clear; removing from an empty list notifies a range of zero.
        notifyItemRangeRemoved(0, removed)
    }
}

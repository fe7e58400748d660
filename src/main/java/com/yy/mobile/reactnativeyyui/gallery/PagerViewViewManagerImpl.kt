/*
 * Carries out the gallery manager's view and prop calls on a NestedScrollableHost whose first
 * child is a RecyclerView with a ViewPagerAdapter. Child add, remove, count and lookup calls act
 * on the adapter's list, not on the host's own children. Props are written straight onto the
 * RecyclerView or its LinearLayoutManager, except initialPage, which is only stored on the host.
 */
package com.yy.mobile.reactnativeyyui.gallery

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** What the gallery's manager does to its host: the child views go to the adapter, the props to the RecyclerView. */
object PagerViewViewManagerImpl {

    /**
     * The cast throws if the host's first child is missing or is not a RecyclerView.
     */
    fun getRecyclerView(view: NestedScrollableHost): RecyclerView = view.getChildAt(0) as RecyclerView

    private fun adapterOf(parent: NestedScrollableHost) = getRecyclerView(parent).adapter as ViewPagerAdapter

    /**
     * Smooth mode animates to the page; otherwise the list jumps there.
     */
    fun setCurrentItem(view: RecyclerView, selectedTab: Int, scrollSmooth: Boolean) {
        if (scrollSmooth) view.smoothScrollToPosition(selectedTab) else view.scrollToPosition(selectedTab)
    }

    /**
     * True keeps RN layout from positioning the children, since the RecyclerView lays out its
     * pages itself.
     */
    fun needsCustomLayoutForChildren() = true

    /**
     * index is a position in the adapter's page list, so it also sets the page order.
     */
    fun addView(host: NestedScrollableHost, child: View?, index: Int) {
        if (child == null) return
        adapterOf(host).addChild(child, index)
    }

    /**
     * The count is the adapter's page count, not the number of views in the host.
     */
    fun getChildCount(parent: NestedScrollableHost) = adapterOf(parent).itemCount

    fun getChildAt(parent: NestedScrollableHost, index: Int): View = adapterOf(parent).getChildAt(index)

    fun removeView(parent: NestedScrollableHost, view: View) = adapterOf(parent).removeChild(view)

    fun removeAllViews(parent: NestedScrollableHost) = adapterOf(parent).removeAll()

    fun removeViewAt(parent: NestedScrollableHost, index: Int) = adapterOf(parent).removeChildAt(index)

    fun setInitialPage(host: NestedScrollableHost, value: Int) {
        // Only recorded here; the host applies it later, on a layout that has enough pages.
        host.initialIndex = value
    }

    fun setScrollEnabled(host: NestedScrollableHost, value: Boolean) {
        // Freezing the layout stops user scrolling when the prop is false.
        getRecyclerView(host).isLayoutFrozen = !value
    }

    /**
     * Any value other than "vertical" gives horizontal; a layout manager that is not linear is
     * left alone.
     */
    fun setOrientation(host: NestedScrollableHost, value: String) {
        (getRecyclerView(host).layoutManager as? LinearLayoutManager)?.orientation =
            if (value == "vertical") RecyclerView.VERTICAL else RecyclerView.HORIZONTAL
    }

    fun setOffscreenPageLimit(host: NestedScrollableHost, value: Int) {
        // Zero or negative values keep the current cache size.
        if (value > 0) getRecyclerView(host).setItemViewCacheSize(value)
    }

    fun setOverScrollMode(host: NestedScrollableHost, value: String) {
        // Strings other than "never" and "always" fall back to scrolling only when content
        // overflows.
        getRecyclerView(host).overScrollMode = when (value) {
            "never" -> View.OVER_SCROLL_NEVER
            "always" -> View.OVER_SCROLL_ALWAYS
            else -> View.OVER_SCROLL_IF_CONTENT_SCROLLS
        }
    }

    fun setLayoutDirection(host: NestedScrollableHost, value: String) {
        getRecyclerView(host).layoutDirection = if (value == "rtl") View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR
    }

    fun setPageMargin(host: NestedScrollableHost, margin: Int) {
        val recycler = getRecyclerView(host)
        // The margin is split over both sides, e.g. 20 gives 10 left and 10 right, while top and
        // bottom padding stay as they were.
        recycler.setPadding(margin / 2, recycler.paddingTop, margin / 2, recycler.paddingBottom)
        // With a nonzero margin, padding is not clipped, so neighbouring pages show in the padded
        // strips.
        recycler.clipToPadding = margin == 0
    }
}

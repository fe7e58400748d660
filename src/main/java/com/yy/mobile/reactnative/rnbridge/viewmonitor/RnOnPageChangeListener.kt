/*
 * Turns ViewPager page selections into an OnViewPagerChanged event for JavaScript. Each event is
 * tagged with the viewPagerId given at construction and carries the new position and the page
 * title. Scroll callbacks do nothing. The pager is held through a weak reference, so this listener
 * does not keep it alive.
 */
package com.yy.mobile.reactnative.rnbridge.viewmonitor

import androidx.viewpager.widget.ViewPager
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import java.lang.ref.WeakReference

/**
 * desc   : onPageChange
 */
class RnOnPageChangeListener(
    viewPager: WeakReference<ViewPager>,
    rctEventEmitter: DeviceEventManagerModule.RCTDeviceEventEmitter,
    viewPagerId: String
) : ViewPager.OnPageChangeListener {
    private val viewPagerRef: WeakReference<ViewPager> = viewPager
    private val emitter: DeviceEventManagerModule.RCTDeviceEventEmitter = rctEventEmitter
    private val viewPagerId: String = viewPagerId
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    override fun onPageSelected(position: Int) {
        val viewPager = viewPagerRef.get()
        var title = viewPager?.adapter?.getPageTitle(position)
        // The title becomes an empty string if the pager was collected, has no adapter, or gives
        // no title, so the event always carries a title string.
        if (title == null) {
            title = ""
        }
        emitter.emit(
            "OnViewPagerChanged", Arguments.createMap().apply {
                putString("viewPagerId", viewPagerId)
                putInt("position", position)
                putString("title", title.toString())
            }
        )
    }

    override fun onPageScrollStateChanged(state: Int) {}
}

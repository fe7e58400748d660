/*
 * A ReactRootView that can let touches fall through outside its children, and that reports when
 * its first child appears. When interceptEnable is set, an ACTION_DOWN that lands outside every
 * visible direct child returns false. The gesture is then not taken by this view, and the rest of
 * it is not delivered here. onViewAdded fires rootViewLoadListener once, on the first child added.
 */
package com.yy.mobile.reactnative.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.yy.mobile.reactnative.utils.RLog

class TouchReactRootView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : ReactRootView(context, attributeSet) {

    var interceptEnable: Boolean = false

    private var rootViewLoaded = false

    /**
     * Adds up the truncated translationX of each ancestor between the TouchView and this root,
     * excluding both of them. The Y version below does the same vertically.
     */
    private fun sumTranslationX(touchView: TouchView): Int {
        var sum = 0
        var parent = touchView.parent as? ViewGroup
        while (parent != null && parent != this) {
            sum += parent.translationX.toInt()
            parent = parent.parent as? ViewGroup
        }
        return sum
    }

    private fun sumTranslationY(touchView: TouchView): Int {
        var sum = 0
        var parent = touchView.parent as? ViewGroup
        while (parent != null && parent != this) {
            sum += parent.translationY.toInt()
            parent = parent.parent as? ViewGroup
        }
        return sum
    }

    /**
     * Searches depth first and returns the first TouchView among parent's direct children.
     * Otherwise it scans indices up to this root's child count and descends into the first
     * ViewGroup found, returning that result even when it is null.
     */
    private fun findTouchView(parent: ViewGroup): TouchView? {
        for (i in 0 until parent.childCount) {
            if (parent.getChildAt(i) is TouchView) {
                return parent.getChildAt(i) as TouchView
            }
        }
        for (i in 0 until childCount) {
            if (parent.getChildAt(i) is ViewGroup) {
                return findTouchView(parent.getChildAt(i) as ViewGroup)
            }
        }
        return null
    }

    /**
     * Tests only the direct children of this root, with inclusive edges shifted by each child's
     * own translation. For example, left 0, right 100 and translationX 50 accept x from 50 to 150.
     */
    private fun hitTestTouchView(x: Float, y: Float): Boolean {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            val sumX = child.translationX.toInt()
            val sumY = child.translationY.toInt()
            val touch = child.visibility == View.VISIBLE &&
                    x >= (child.left + sumX) && x <= (child.right + sumX) &&
                    y >= (child.top + sumY) && y <= (child.bottom + sumY)
            if (touch) {
                RLog.info(TAG, "dispatchTouchEvent touch in touchView, child-index: $i")
                return true
            }
        }
        return false
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!interceptEnable) return super.dispatchTouchEvent(ev)
        // Only the down event is filtered; later events of an accepted gesture go through
        // normally.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            if (!hitTestTouchView(ev.x, ev.y)) {
                return false
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        // The flag is set after notifying and is never reset, so a listener set after the first
        // child is added gets no call.
        if (!rootViewLoaded) {
            //子view已经被加载回来
            rootViewLoadListener?.onRootViewLoaded()

            rootViewLoaded = true
        }
    }

    var rootViewLoadListener: OnReactRootViewLoadListener? = null

    companion object {
        private const val TAG = "TouchReactRootView"
    }

    interface OnReactRootViewLoadListener {
        fun onRootViewLoaded() {}
    }

}

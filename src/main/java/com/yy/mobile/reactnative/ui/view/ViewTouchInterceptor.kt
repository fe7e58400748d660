/*
 * Decides whether to intercept a touch gesture once it moves past a fixed slop along an enabled
 * axis. Every event must reach shouldIntercept in order: DOWN stores the raw start point, MOVE
 * measures against it, and UP or CANCEL zero it.
 */
package com.yy.mobile.reactnative.ui.view

import android.view.MotionEvent
import com.yy.mobile.reactnative.utils.RLog

/**
 * 拦截滚动
 * 连续滚动距离大于[TOUCH_SLOP] 时拦截事件
 */
class ViewTouchInterceptor private constructor(
        private val ignoreHorizontalMoving: Boolean,
        private val ignoreVerticalMoving: Boolean
) {
    private var downX: Float = 0f
    private var downY: Float = 0f

    private fun resetTouchState() {
        downX = 0f
        downY = 0f
        RLog.info(TAG, "resetMotionEvent")
    }

    fun shouldIntercept(ev: MotionEvent?): Boolean {
        if (null == ev) {
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.rawY
                downX = ev.rawX
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                resetTouchState()
            }
            MotionEvent.ACTION_MOVE -> {
                // The offset is from the DOWN point, not the last MOVE: start x 100, now 116 gives
                // 16 > 15, so intercept if horizontal is enabled.
                return ignoreHorizontalMoving && Math.abs(ev.rawX - downX) > TOUCH_SLOP
                        || ignoreVerticalMoving && Math.abs(ev.rawY - downY) > TOUCH_SLOP
            }
        }
        return false
    }

    companion object {
        private const val TAG = "ViewTouchInterceptor"
        private const val TOUCH_SLOP = 15

        fun create(ignoreHorizontalMoving: Boolean?, ignoreVerticalMoving: Boolean?): ViewTouchInterceptor? {
            val ignoreH = ignoreHorizontalMoving ?: false
            val ignoreV = ignoreVerticalMoving ?: false
            // Null when neither axis is enabled, so callers can skip interception.
            return if (!ignoreH && !ignoreV) null else ViewTouchInterceptor(ignoreH, ignoreV)
        }
    }
}

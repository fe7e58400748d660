/*
 * Turns raw gesture callbacks into two swipe events for subclasses to override. A fling that ends
 * over 100 pixels right of its start, at a speed above 200, calls onSwipeRight. A scroll that
 * reaches over 100 pixels left of the last recorded down point calls onSwipeLeft.
 */
package tv.athena.live.beauty.ui.newui.effect.widget.tab

import android.view.GestureDetector
import android.view.MotionEvent

abstract class SwipeGestureListener : GestureDetector.SimpleOnGestureListener() {
    private val minSwipeDistance = 100
    private val minSwipeVelocity = 200
    private var downX = 0f
    override fun onDown(e: MotionEvent): Boolean {
        downX = e.x
        return super.onDown(e)
    }

    override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
        if (e2.x - e1!!.x > minSwipeDistance && Math.abs(velocityX) > minSwipeVelocity) { // Right Swipe
            onSwipeRight()
            return true
        }
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        // For example, a down at x 300 and a scroll reaching x 180 gives 120, which is past the
        // threshold.
        if (downX - e2.x > minSwipeDistance && downX != 0f) {
            onSwipeLeft()
            // Clearing downX makes the guard fail for the rest of the drag, so onSwipeLeft fires
            // once per gesture until the next onDown.
            downX = 0f
        }
        return super.onScroll(e1, e2, distanceX, distanceY)
    }

    open fun onSwipeLeft() {}
    open fun onSwipeRight() {}
}

package tv.athena.live.beauty.ui.api

import android.view.MotionEvent

/**
 * Gets the touches on the camera preview; returns true when it consumed one.
 */
interface ITouchEventDelegate {
    fun onTouchEvent(ev: MotionEvent): Boolean
}

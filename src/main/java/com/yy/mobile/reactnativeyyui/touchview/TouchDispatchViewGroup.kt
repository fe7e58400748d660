/*
 * Forwards touches that reach this React view group to the enclosing ReactRootView, which it finds
 * through the ReactContext. Each event is first rebuilt in the root's coordinates by
 * translateEventToRoot. The rebuilt event goes to the root's k method while intercepting and to
 * its l method while handling. The dispatchTouch flag, set by the view manager, turns both paths
 * on or off.
 */
package com.yy.mobile.reactnativeyyui.touchview

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import com.facebook.react.bridge.ReactContext
import com.facebook.react.views.view.ReactViewGroup
import com.yy.mobile.reactnative.extends_.getReactRootView

class TouchDispatchViewGroup(context: Context) : ReactViewGroup(context) {

    /**
     * Null when the context is not a ReactContext or no root view is found; then nothing is
     * forwarded and onTouchEvent returns false.
     */
    private val reactRootView: ReactRootView? = context.let { it as? ReactContext }?.getReactRootView()

    init {
        reactRootView?.setDispatchTouchEvent(false)
    }

    /**
     * 把当前view坐标系的事件转为 [rootView] 坐标系的事件
     *
     * @param rootView 根视图
     * @param event 当前view坐标系的事件
     * @return rootView 坐标系的事件
     */
    private fun translateEventToRoot(rootView: ViewGroup, event: MotionEvent?): MotionEvent? {
        if (event == null) {
            return null
        }
        // Any exception while translating yields null, so that event is simply not forwarded.
        return runCatching {
            val rect = Rect().also { rect: Rect ->
                rootView.offsetDescendantRectToMyCoords(this, rect)
            }
            if (!rect.isEmpty) {
                MotionEvent.obtain(
                    event.downTime,
                    event.eventTime,
                    event.action,
                    rect.left + event.x,
                    rect.top + event.y,
                    event.metaState
                )
            } else {
                // Subtracts the root's screen origin from the raw screen position; e.g. raw (300,
                // 500) with the root at (0, 80) on screen gives (300, 420).
                val locationOnScreen = intArrayOf(0, 0).apply {
                    rootView.getLocationOnScreen(this)
                }
                MotionEvent.obtain(
                    event.downTime,
                    event.eventTime,
                    event.action,
                    event.rawX - locationOnScreen[0],
                    event.rawY - locationOnScreen[1],
                    event.metaState
                )
            }
        }.getOrNull()
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        reactRootView?.takeIf { dispatchTouch }?.let {
            translateEventToRoot(it, ev)?.let { event ->
                it.k(event)
            }
        }
        // Forwarding does not change whether this view itself intercepts.
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        return reactRootView?.takeIf { dispatchTouch }?.let {
            (translateEventToRoot(it, ev) ?: return false).apply {
                it.l(this)
                super.onTouchEvent(ev)
                // Returning true keeps the rest of the gesture coming to this view while
                // forwarding is on.
                return true
            }
        } ?: false
    }

    /**
     * Starts true, so events are forwarded until the prop turns it off.
     */
    internal var dispatchTouch: Boolean = true
}

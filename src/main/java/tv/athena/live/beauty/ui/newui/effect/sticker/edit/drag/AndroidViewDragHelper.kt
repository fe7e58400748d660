package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.customview.widget.ViewDragHelper

/**
 * Drags the children of [parent] under the finger, as Android's ViewDragHelper does (it does the work), with
 * [findTopChildUnder] open to subclasses: a touch that the subclass finds a child under, and the platform's search
 * does not, still captures that child.
 */
open class AndroidViewDragHelper(
    context: Context,
    private val parent: ViewGroup,
    private val callback: Callback,
) {

    private val helper: ViewDragHelper = ViewDragHelper.create(parent, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int) = callback.tryCaptureView(child, pointerId)
        override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = callback.clampViewPositionVertical(child, top, dy)
        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int) =
            callback.clampViewPositionHorizontal(child, left, dx)
        override fun getViewVerticalDragRange(child: View) = callback.getViewVerticalDragRange(child)
        override fun getViewHorizontalDragRange(child: View) = callback.getViewHorizontalDragRange(child)
        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) =
            callback.onViewReleased(releasedChild, xvel, yvel)
        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) =
            callback.onViewPositionChanged(changedView, left, top, dx, dy)
        override fun getOrderedChildIndex(index: Int) = callback.getOrderedChildIndex(index)
    })

    /** The topmost child at ([x], [y]) of the parent's coordinates, or null. */
    open fun findTopChildUnder(x: Int, y: Int): View? = helper.findTopChildUnder(x, y)

    fun continueSettling(deferCallbacks: Boolean): Boolean = helper.continueSettling(deferCallbacks)

    fun shouldInterceptTouchEvent(ev: MotionEvent): Boolean = helper.shouldInterceptTouchEvent(ev)

    fun processTouchEvent(ev: MotionEvent) {
        helper.processTouchEvent(ev)
        if (ev.actionMasked == MotionEvent.ACTION_DOWN && helper.capturedView == null) {
            val pointerId = ev.getPointerId(0)
            findTopChildUnder(ev.x.toInt(), ev.y.toInt())?.takeIf { callback.tryCaptureView(it, pointerId) }
                ?.let { helper.captureChildView(it, pointerId) }
        }
    }

    /** What the parent lets be dragged and how: the platform's drag callback, with the same defaults. */
    abstract class Callback {
        abstract fun tryCaptureView(child: View, pointerId: Int): Boolean
        open fun clampViewPositionVertical(child: View, top: Int, dy: Int): Int = 0
        open fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int = 0
        open fun getViewVerticalDragRange(child: View): Int = 0
        open fun getViewHorizontalDragRange(child: View): Int = 0
        open fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {}
        open fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {}
        open fun getOrderedChildIndex(index: Int): Int = index
    }
}

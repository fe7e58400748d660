/*
 * Moves the button with the finger, clamped inside its parent, once the finger has gone farther
 * than the system touch slop; shorter touches reach the normal button handling and end in a click.
 */
package com.yy.mobile.framework.memoryrecycle.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatButton

/**
 * A floating button the user can drag within its parent; a touch that does not move past the touch
 * slop is a click.
 */
class DraggingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatButton(context, attrs) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downRawX = 0f
    private var downRawY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragging = false

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Raw screen coordinates, because the view itself moves during the drag and
                // view-relative ones would shift with it.
                downRawX = event.rawX
                downRawY = event.rawY
                startX = x
                startY = y
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                // Squared distances avoid a square root: with a slop of 8, a move of (5, 6) gives
                // 61, below 64, so it is not yet a drag.
                if (!dragging && dx * dx + dy * dy > touchSlop * touchSlop) {
                    dragging = true
                }
                if (dragging) {
                    val parentView = parent as? View
                    // A parent 1080 wide and a button 200 wide allow x from 0 to 880; the floor of
                    // 0 keeps coerceIn valid when the button is larger than its parent.
                    val maxX = ((parentView?.width ?: 0) - width).toFloat().coerceAtLeast(0f)
                    val maxY = ((parentView?.height ?: 0) - height).toFloat().coerceAtLeast(0f)
                    x = (startX + dx).coerceIn(0f, maxX)
                    y = (startY + dy).coerceIn(0f, maxY)
                    return true
                }
            }
            MotionEvent.ACTION_UP -> if (dragging) {
                // Consuming the up event after a drag keeps it from counting as a click.
                isPressed = false
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}

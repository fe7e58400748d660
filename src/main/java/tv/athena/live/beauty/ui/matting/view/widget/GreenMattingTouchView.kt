/*
 * Tracks a draggable point, by default at (303dp, 341dp), with a square hit area 50dp either side
 * of it. A drag counts only when the finger goes down inside that square and then moves more than
 * 1dp. While dragging, each move places the point at its start plus the finger's offset, clamped
 * to the view bounds, and reports it to the position callback with isEnd false and to the drag
 * listener with true. Lifting or cancelling after a drag re-centres the hit area on the new point
 * and reports the position with isEnd true and the drag listener with false. A lift without such a
 * drag gives the complete listener the changed flag instead.
 */
package tv.athena.live.beauty.ui.matting.view.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import kotlin.math.abs

class GreenMattingTouchView(context: Context, attrs: AttributeSet? = null) : View(context, attrs, 0) {

    // 用于处理touch事件
    private var startedInside = false
    /**
     * Reset on every down and set once the movement threshold is passed; it then stays true for
     * the rest of the gesture.
     */
    private var moved = false
    /**
     * Set by any movement past the threshold, even one that began outside the hit area, and reset
     * only when the view is attached, so it carries over from one gesture to the next.
     */
    private var changed = false
    private var dragStartX = 0
    private var dragStartY = 0
    private var touchDownX = 0
    private var touchDownY = 0
    private var posX = dpToPx(303)
    private var posY = dpToPx(341)
    private var hitRadius = dpToPx(50)
    /**
     * With the default posX of 303dp, the square runs from 253dp to 353dp horizontally. It does
     * not follow the point during a drag, only on up, cancel or setPosition.
     */
    private var hitRect: Rect = Rect(
        posX - hitRadius,
        posY - hitRadius,
        posX + hitRadius,
        posY + hitRadius
    )

    private var positionChangeCallback: ((
        x: Int,
        y: Int,
        isEnd: Boolean
    ) -> Unit)? = null

    fun setOnPositionChangeCallback(callback: ((x: Int, y: Int, isEnd: Boolean) -> Unit)?) {
        positionChangeCallback = callback
    }

    private var dragChangedListener: ((Boolean) -> Unit)? = null

    fun setOnDragChangedListener(listener: (moved: Boolean) -> Unit) {
        this.dragChangedListener = listener
    }

    private var completeListener: ((Boolean) -> Unit)? = null

    fun setOnCompleteListener(listener: (changed: Boolean) -> Unit) {
        completeListener = listener
    }

    /**
     * Moves the point and its hit area without invoking any callback or redrawing.
     */
    fun setPosition(pointX: Int, pointY: Int) {
        posX = pointX
        posY = pointY
        hitRect.set(
            posX - hitRadius,
            posY - hitRadius,
            posX + hitRadius,
            posY + hitRadius
        )
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        changed = false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                moved = false
                touchDownX = event.x.toInt()
                touchDownY = event.y.toInt()
                dragStartX = posX
                dragStartY = posY
                // Whether the gesture can drag the point is decided once, at the down position.
                startedInside = hitRect.contains(event.x.toInt(), event.y.toInt())
            }
            MotionEvent.ACTION_UP -> {
                if (moved && startedInside) {
                    // 移动到最终位置 需要用当前位置
                    if (startedInside) {
                        hitRect.set(
                            posX - hitRadius,
                            posY - hitRadius,
                            posX + hitRadius,
                            posY + hitRadius
                        )
                    }
                    dragChangedListener?.invoke(false)

                    positionChangeCallback?.invoke(
                        posX,
                        posY,
                        true
                    )
                } else {
                    // A tap, or a gesture that began outside the hit area, ends here.
                    completeListener?.invoke(changed)
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                if (moved && startedInside) {
                    setPosition(posX, posY)
                    dragChangedListener?.invoke(false)
                    positionChangeCallback?.invoke(posX, posY, true)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.x.toInt() - touchDownX
                val deltaY = event.y.toInt() - touchDownY

                if (!moved) {
                    // If dpToPx(1) is 3px, a 2px offset does not count as movement but a 4px
                    // offset does.
                    moved = (abs(deltaX) > dpToPx(1) || abs(deltaY) > dpToPx(1))
                }

                if (moved) {
                    changed = true
                }

                if (startedInside && moved) {
                    // A drag that starts at 300px and moves -350px gives -50, which is clamped to
                    // 0; offsets past the right edge are clamped to the width.
                    posX = (dragStartX + deltaX).coerceAtLeast(0).coerceAtMost(width)
                    posY = (dragStartY + deltaY).coerceAtLeast(0).coerceAtMost(height)

                    positionChangeCallback?.invoke(
                        posX,
                        posY,
                        false
                    )
                    dragChangedListener?.invoke(true)
                }
            }
        }

        // Consuming every event, including those outside the hit area, keeps the later move and up
        // events of the gesture coming to this view.
        return true
    }
}

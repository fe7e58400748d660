/*
 * Implements a floating button, inflated from layout_draggable_floating_button with a title,
 * subtitle and icon, that the user can drag vertically or tap. onTouchEvent consumes down, move,
 * up and cancel. Movement of more than 10 px starts a drag that shifts the view's y by the finger
 * delta, clamped to a range when enableDragRangeLimit is set. An up with no drag counts as a
 * click. The range comes from customMinY/customMaxY or falls back to 0 and the parent's height,
 * and it is recomputed on every move. Clicks reach the lambda given to setOnClickListener.
 */
package com.yy.dorlania.preview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import com.yy.dorlania.R
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class DraggableFloatingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(
    context,
    attrs,
    defStyleAttr,
) {

    private val titleView: TextView
    private val subtitleView: TextView
    private val iconView: ImageView
    private var minY = 0f
    private var maxY = 0f

    /** 是否启用拖动范围限制（默认启用） */
    var enableDragRangeLimit = true

    private var clickListener: (() -> Unit)? = null

    init {
        // Inflate your custom layout into this FrameLayout container
        LayoutInflater.from(context).inflate(R.layout.layout_draggable_floating_button, this, true)

        titleView = findViewById(R.id.tv_title)
        subtitleView = findViewById(R.id.tv_subtitle)
        iconView = findViewById(R.id.iv_icon)
    }

    private var lastRawY = 0f
    private var dragging = false
    var customMinY: Float? = null
    var customMaxY: Float? = null

    private fun updateDragBounds() {
        // Without a parent the bounds keep their previous values, which start as 0..0.
        val parent = parent as? ViewGroup ?: return
        minY = customMinY ?: 0f
        // Default range example: with a parent 1000 px tall and a button 200 px tall, y is limited
        // to 0..800.
        maxY = customMaxY ?: (parent.height - height).toFloat()
    }

    fun clearCustomYRange() {
        customMinY = null
        customMaxY = null
    }

    fun clearClickListener() {
        clickListener = null
    }

    /**
     * There is no ordering check. If min > max, the clamp max(minY, min(newY, maxY)) always yields
     * minY.
     */
    fun setCustomYRange(minY: Float, maxY: Float) {
        customMinY = minY
        customMaxY = maxY
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                lastRawY = event.rawY
                dragging = false
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val dy = event.rawY - lastRawY
                // lastRawY stays at the down position until dragging starts, so the threshold is
                // measured from there. For example, moves of 4, 8 and 12 px start the drag at 12,
                // and the button then jumps the whole 12 px.
                if (!dragging && abs(dy) > 10) {
                    dragging = true
                }

                if (dragging) {
                    // Raw screen coordinates keep the delta independent of the view moving under
                    // the finger.
                    var newY = this.y + dy
                    if (enableDragRangeLimit) {
                        updateDragBounds()
                        newY = max(minY, min(newY, maxY))
                    }
                    this.y = newY
                    lastRawY = event.rawY
                }
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (!dragging && event.action == MotionEvent.ACTION_UP) {
                    // Only ACTION_UP without a drag fires the click.
                    performClick()
                }
                dragging = false
                return true
            }

            else -> return super.onTouchEvent(event)
        }
    }

    /**
     * super.performClick runs any View.OnClickListener and sends the accessibility click event
     * before the lambda runs.
     */
    override fun performClick(): Boolean {
        super.performClick()
        clickListener?.invoke()
        return true
    }

    fun setIcon(@DrawableRes resId: Int) {
        // Sets the drawable as the background, while setIconSrc sets the image content, so the two
        // can be layered.
        iconView.setBackgroundResource(resId)
    }

    fun setIconSrc(resId: Int) {
        iconView.setImageResource(resId)
    }

    fun setOnClickListener(listener: () -> Unit) {
        this.clickListener = listener
    }

    fun setSubtitle(subtitle: String) {
        subtitleView.text = subtitle
    }

    fun setTitle(title: String) {
        titleView.text = title
    }
}

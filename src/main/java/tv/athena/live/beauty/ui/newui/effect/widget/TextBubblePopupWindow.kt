/*
 * Shows a speech-bubble popup beside an anchor view, with the bubble's arrow pointing at the
 * anchor. The constructor puts a BubbleLayout inside a plain FrameLayout that serves as the
 * popup's content view. The caller's view becomes the bubble itself, or it replaces the default
 * tip. The two show methods set the arrow size and direction, measure the bubble and work out x/y
 * from the anchor's position. computeOffSetX/computeOffSetY also write arrowPosition as a side
 * effect, so they must run before that value is copied into the layout. showByArrowDirection2
 * works in window coordinates, checks the anchor first, can post to the main thread and can
 * auto-dismiss after a delay.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx
import tv.athena.live.beauty.utils.LogWrapper

class TextBubblePopupWindow @JvmOverloads constructor(
    private val context: Context,
    content: View? = null,
    val dismissCallback: ((PopupWindow) -> Unit)? = null,
    val clickCallback: (() -> Unit)? = null
) : PopupWindow(context) {

    companion object {
        private const val TAG = "TextBubblePopupWindow1"

        fun getScreenWidth(context: Context): Int {
            val outMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getRealMetrics(
                outMetrics
            )
            return outMetrics.widthPixels
        }

        fun getScreenHeight(context: Context): Int {
            val outMetrics = DisplayMetrics()
            (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getRealMetrics(
                outMetrics
            )
            return outMetrics.heightPixels
        }
    }

    /**
     * Gap in pixels kept from the screen edge when the bubble has to be pushed back on screen; the
     * same amount is used to correct arrowPosition in those branches.
     */
    private val cornerOffset = dpToPx(12f)

    /**
     * Pixel offset of the arrow along the bubble edge. It is recomputed by
     * computeOffSetX/computeOffSetY on every show and then handed to the layout; 12f is only the
     * value before the first show.
     */
    var arrowPosition = 12f

    /**
     * Arrow dimensions in dp; half of the length along the edge is subtracted from arrowPosition
     * after each offset computation.
     */
    private var arrowWidth = 14f
    private var arrowHeight = 7f
    /**
     * Default gap in pixels between the anchor and the bubble, used as offsetValue by both show
     * methods.
     */
    var arrowMargin: Int = dpToPx(8f)

    /**
     * When false, updateArrowSize leaves the current arrow dimensions untouched.
     */
    private var arrowSizeAdjustable = true

    /**
     * Opt-in flag; it only matters in the centred case of computeOffSetX, and only when
     * commonSingleService().needAdjustRootOffset() also returns true.
     */
    var adjustRootOffset = false

    /**
     * When set, a tap on the bubble calls this instead of dismiss(), so the listener decides
     * whether the popup closes.
     */
    var dismissListener: (() -> Unit)? = null

    var bubbleLayout: BubbleLayout? = null

    /**
     * Vertical arrows are 14dp wide and 7dp tall; side arrows swap to 7 by 14. In both cases the
     * half length subtracted along the edge is 7dp (arrowWidth/2 for X, arrowHeight/2 for Y).
     */
    fun updateArrowSize(direction: ArrowDirection) {
        if (!arrowSizeAdjustable) return
        when (direction) {
            ArrowDirection.TOP,
            ArrowDirection.BOTTOM -> {
                arrowWidth = 14f
                arrowHeight = 7f
            }

            else -> {
                arrowWidth = 7f
                arrowHeight = 14f
            }
        }
    }

    init {

        // The FrameLayout wrapper gives the bubble a parent ViewGroup inside the popup.
        contentView = FrameLayout(context) // content view for PopWindow
        // A ready BubbleLayout is used as is; any other view goes into a default bubble in place
        // of its tip text, and a null content keeps the default tip.
        if (content is BubbleLayout) {
            this.bubbleLayout = content
        } else {
            this.bubbleLayout = createBubbleLayout()
            if (content != null) {
                bubbleLayout?.removeTip()
                bubbleLayout?.addContentView(content)
            }
        }
        (contentView as ViewGroup).addView(bubbleLayout)

        // Replaces the listener set in createBubbleLayout. If dismissListener is non-null its
        // invoke yields Unit, so the elvis skips dismiss(); clickCallback runs in either case.
        bubbleLayout?.setOnClickListener {
            dismissListener?.invoke() ?: dismiss()
            clickCallback?.invoke()
        }

        // Focusable plus outside-touchable lets a tap outside the bubble close the popup; the
        // transparent background leaves only the bubble visible.
        isFocusable = true
        isOutsideTouchable = true


        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Also stores the result in bubbleLayout, which is why the !! after the apply block cannot
     * fail. New bubbles default to a BOTTOM arrow and wrap their content.
     */
    private fun createBubbleLayout(): BubbleLayout {
        bubbleLayout = BubbleLayout(context).apply {
            setArrowDirection(ArrowDirection.BOTTOM.value)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            setOnClickListener {
                dismiss()
                clickCallback?.invoke()
            }
        }
        return bubbleLayout!!
    }

    fun setBubbleBackground(resId: Int) {
        bubbleLayout?.setBackground(resId)
    }

    fun setTipText(tips: CharSequence?) {
        bubbleLayout?.setText(tips)
    }

    fun setTipTextColor(color: Int) {
        bubbleLayout?.setTextColor(color)
    }

    fun getTipView(): TextView? {
        return bubbleLayout?.tip
    }

    /**
     * Passes the four optional arrow image resources straight through to the bubble.
     */
    fun setArrowIconResId(
        left: Int? = null,
        top: Int? = null,
        right: Int? = null,
        bottom: Int? = null
    ) {
        bubbleLayout?.setArrowImages(left, top, right, bottom)
    }

    /**
     * 设置TextView使用到的图片资源
     */
    fun setTextDrawable(
        drawable: Drawable?,
        isLeft: Boolean = false,
        isTop: Boolean = false,
        isRight: Boolean = false,
        isBottom: Boolean = false,
        drawablePadding: Int = 0
    ) {
        // Only the first true flag counts, in the order left, top, right; if all are false the
        // drawable goes to the bottom. The relative setter treats left as start, which is the
        // right side in RTL layouts. Every call clears the other three slots.
        if (isLeft) { //左
            getTipView()?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                drawable,
                null,
                null,
                null
            )
        } else if (isTop) {//上
            getTipView()?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                drawable,
                null,
                null
            )
        } else if (isRight) {//右
            getTipView()?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                drawable,
                null
            )
        } else { //（默认）下
            getTipView()?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                null,
                drawable
            )
        }
        getTipView()?.compoundDrawablePadding
        // The padding is applied whichever slot received the drawable.
        getTipView()?.compoundDrawablePadding = drawablePadding
    }


    /**
     * direction names the side the arrow is on, so BOTTOM puts the bubble above the anchor.
     * Example: anchor top y=800, offsetValue 24, bubble height 100 gives y = 800 - 24 - 100 = 676.
     * It returns silently if there is no bubble or no anchor.
     */
    fun showByArrowDirection(
        locationView: View?,
        offsetValue: Int = arrowMargin,
        direction: ArrowDirection,
    ) {
        val layout = bubbleLayout ?: return
        if (locationView == null) {
            return
        }
        updateArrowSize(direction)
        layout.setArrowDirection(direction.value)
        // Screen coordinates, matching computeOffSetX/computeOffSetY with their default
        // useWindow=false.
        val outLocation = intArrayOf(0, 0)
        locationView.getLocationOnScreen(outLocation)
        // UNSPECIFIED measure sizes the bubble to its content before it is attached, so the size
        // is known before placing it.
        val measureWidth = measureWidth(layout)
        val measureHeight = measureHeight(layout)
        val measure = intArrayOf(measureWidth, measureHeight)

        when (direction) {
            ArrowDirection.BOTTOM -> {
                val xOffSet = computeOffSetX(locationView, measure)
                val yOffSet = outLocation[1] - offsetValue - measure[1]
                showAtLocation(
                    locationView,
                    Gravity.NO_GRAVITY,
                    xOffSet.toInt(),
                    yOffSet
                )
            }

            ArrowDirection.TOP -> {
                val xOffSet = computeOffSetX(locationView, measure)
                val yOffSet = outLocation[1] + locationView.height + offsetValue
                showAtLocation(
                    locationView,
                    Gravity.NO_GRAVITY,
                    xOffSet.toInt(),
                    yOffSet
                )
            }

            ArrowDirection.LEFT -> {
                // LEFT arrow: the bubble starts to the right of the anchor's right edge.
                val xOffSet = outLocation[0] + locationView.width + offsetValue
                val yOffSet = computeOffSetY(locationView, measure)
                showAtLocation(
                    locationView,
                    Gravity.NO_GRAVITY,
                    xOffSet,
                    yOffSet.toInt()
                )
            }

            ArrowDirection.RIGHT -> {
                // RIGHT arrow: the bubble's right edge sits offsetValue left of the anchor.
                val xOffSet = outLocation[0] - measure[0] - offsetValue
                val yOffSet = computeOffSetY(locationView, measure)
                showAtLocation(
                    locationView,
                    Gravity.NO_GRAVITY,
                    xOffSet,
                    yOffSet.toInt()
                )
            }
        }
        // This has to come after the when block, because the compute calls inside it set
        // arrowPosition.
        layout.arrowPosition = arrowPosition
    }

    /**
     * 与showByArrowDirection的区别：
     * 1. showByArrowDirection通过getLocationOnScreen获取view相对于整个屏幕的坐标
     * 2. showByArrowDirection2通过getLocationInWindow获取view相对于所在窗口的坐标，展示前会检查view能否展示，并支持延迟自动消失
     */
    fun showByArrowDirection2(
        locationView: View?,
        offsetValue: Int = arrowMargin,
        direction: ArrowDirection,
        delayDimssTime: Long = 0,
    ) {
        val layout = bubbleLayout ?: return
        // canShowOn rejects detached anchors, anchors without a window token, and any context that
        // is not a live Activity.
        if (locationView == null || !canShowOn(locationView)) {
            LogWrapper.warn(TAG, "showByArrowDirection2: view is null or not attached to window")
            return
        }
        try {
            updateArrowSize(direction)
            layout.setArrowDirection(direction.value)

            val outLocation = intArrayOf(0, 0)
            // Window coordinates, so every compute call below passes useWindow=true to stay in the
            // same space. The screen size used for clamping still comes from the display metrics.
            locationView.getLocationInWindow(outLocation)
            val measureWidth = measureWidth(layout)
            val measureHeight = measureHeight(layout)
            val measure = intArrayOf(measureWidth, measureHeight)

            when (direction) {
                ArrowDirection.BOTTOM -> {
                    val xOffSet = computeOffSetX(locationView, measure, true)
                    val yOffSet = outLocation[1] - offsetValue - measure[1]
                    // safeShowAtLocation may post the show to the main thread, so the popup can
                    // appear after this method has already returned and set arrowPosition.
                    safeShowAtLocation(
                        locationView,
                        Gravity.NO_GRAVITY,
                        xOffSet.toInt(),
                        yOffSet
                    )
                }

                ArrowDirection.TOP -> {
                    val xOffSet = computeOffSetX(locationView, measure, true)
                    val yOffSet = outLocation[1] + locationView.height + offsetValue
                    safeShowAtLocation(
                        locationView,
                        Gravity.NO_GRAVITY,
                        xOffSet.toInt(),
                        yOffSet
                    )
                }

                ArrowDirection.LEFT -> {
                    val xOffSet = outLocation[0] + locationView.width + offsetValue
                    val yOffSet = computeOffSetY(locationView, measure, true)
                    safeShowAtLocation(
                        locationView,
                        Gravity.NO_GRAVITY,
                        xOffSet,
                        yOffSet.toInt()
                    )
                }

                ArrowDirection.RIGHT -> {
                    val xOffSet = outLocation[0] - measure[0] - offsetValue
                    val yOffSet = computeOffSetY(locationView, measure, true)
                    safeShowAtLocation(
                        locationView,
                        Gravity.NO_GRAVITY,
                        xOffSet,
                        yOffSet.toInt()
                    )
                }
            }
            layout.arrowPosition = arrowPosition

            // 处理延迟自动消失
            if (delayDimssTime > 0) {
                layout.postDelayed({
                    if (isShowing) {
                        dismiss()
                    }
                }, delayDimssTime)
            }
        } catch (e: Exception) {
            // Failures are logged and swallowed, so a caller gets no signal that the bubble did
            // not appear.
            LogWrapper.error(TAG, "showByArrowDirection2 error: ${e.message}", e)
        }
    }

    /**
     * Sets PopupWindow's window layout type.
     */
    fun setWindowType(type: Int) {
        windowLayoutType = type
    }

    /**
     * The parent closes the window first, then dismissCallback receives this popup. Every
     * dismiss() call on this window goes through here, including the bubble tap and the timed
     * auto-dismiss.
     */
    override fun dismiss() {
        super.dismiss()
        dismissCallback?.invoke(this)
    }

    /**
     * Centres the bubble on the anchor and clamps it into the screen width. Example: anchor x=50,
     * width 40, bubble 200, cornerOffset 36 gives offset 50 + 20 - 100 = -30. That is too far
     * left, so x = 36 and arrowPosition = 100 - 30 - 36 = 34, the anchor centre (70) minus the
     * bubble's left edge. Integer halves truncate.
     */
    fun computeOffSetX(
        relativeView: View,
        bubbleWH: IntArray,
        useWindow: Boolean = false
    ): Float {
        val location = IntArray(2)
        if (useWindow) {
            relativeView.getLocationInWindow(location)
        } else {
            relativeView.getLocationOnScreen(location)
        }
        val xLocation = location[0]
        val offsetValue = xLocation + relativeView.width / 2 - bubbleWH[0] / 2
        val screenWith = getScreenWidth(context)
        // Room left between the bubble's right edge and the screen width when the bubble is
        // centred; negative means it would overflow.
        val rightDiff = screenWith - (xLocation + relativeView.width / 2 + bubbleWH[0] / 2)

        return when {
            // too left
            offsetValue < 0 -> {
                arrowPosition = bubbleWH[0] / 2 + offsetValue - cornerOffset.toFloat()
                cornerOffset.toFloat()
            }
            // too right
            rightDiff < 0 -> {
                // Shifts the bubble left by the overflow plus cornerOffset, and moves the arrow
                // right by the same amount so it stays over the anchor centre.
                arrowPosition =
                    (bubbleWH[0] / 2 - rightDiff + cornerOffset.toFloat()).toFloat()
                (offsetValue + rightDiff - cornerOffset).toFloat()
            }
            // properly show
            else -> {
                arrowPosition = bubbleWH[0] / 2f
                // Only the centred case subtracts the root view's x position; the clamped cases
                // ignore the root offset.
                if (adjustRootOffset && commonSingleService().needAdjustRootOffset()) {
                    val rootLocation = IntArray(2)
                    if (useWindow) {
                        relativeView.rootView.getLocationInWindow(rootLocation)
                    } else {
                        relativeView.rootView.getLocationOnScreen(rootLocation)
                    }
                    (offsetValue - rootLocation[0]).toFloat()
                } else {
                    offsetValue.toFloat()
                }
            }
        }.apply {
            // Runs after whichever branch was taken, turning the centre point into the arrow's
            // leading edge by half its width.
            arrowPosition -= dpToPx(arrowWidth / 2)
        }
    }

    /**
     * Vertical counterpart of computeOffSetX. Example: anchor top 1000, height 60, bubble 120
     * gives offsetY = 1000 - 30 = 970. If that is negative the bubble is pinned at cornerOffset;
     * if it overflows the screen height it is raised by the overflow plus cornerOffset, and
     * arrowPosition follows.
     */
    fun computeOffSetY(
        relativeView: View,
        bubbleWH: IntArray,
        useWindow: Boolean = false
    ): Float {
        val location = IntArray(2)
        if (useWindow) {
            relativeView.getLocationInWindow(location)
        } else {
            relativeView.getLocationOnScreen(location)
        }
        var offsetY = location[1] - (bubbleWH[1] - relativeView.height) / 2
        val screenHeight = getScreenHeight(context)
        val bottom = screenHeight -
                (offsetY + bubbleWH[1])
        return when {
            // too top
            offsetY < 0 -> {
                arrowPosition = (bubbleWH[1] / 2 + offsetY - cornerOffset).toFloat()
                cornerOffset.toFloat()
            }
            // too bottom
            bottom < 0 -> {
                offsetY = offsetY + bottom - cornerOffset
                arrowPosition = (bubbleWH[1] / 2 - bottom + cornerOffset).toFloat()
                offsetY.toFloat()
            }
            // properly show
            else -> {
                arrowPosition = bubbleWH[1] / 2f
                offsetY.toFloat()
            }
        }.apply {
            arrowPosition -= dpToPx(arrowHeight / 2)
        }
    }

    /**
     * Measures again on each call and returns 0 for a null view; measureWidth behaves the same
     * way.
     */
    fun measureHeight(view: View?): Int {
        if (view != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return view.measuredHeight
        }
        return 0
    }

    fun measureWidth(view: View?): Int {
        if (view != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
            return view.measuredWidth
        }
        return 0
    }

    /**
     * The context must be an Activity itself, not a wrapper around one, or the check fails.
     */
    private fun canShowOn(view: View?): Boolean {
        return view != null && view.isAttachedToWindow && view.windowToken != null &&
                view.context is Activity && !(view.context as Activity).isFinishing
    }

    /**
     * Off the main thread the show is posted to the anchor, and canShowOn is checked again inside
     * the post because the anchor or Activity may have gone away by then.
     */
    private fun safeShowAtLocation(
        anchor: View,
        gravity: Int,
        x: Int,
        y: Int
    ) {
        try {
            if (!canShowOn(anchor)) {
                return
            }
            if (Looper.myLooper() != Looper.getMainLooper()) {
                anchor.post {
                    try {
                        if (canShowOn(anchor)) {
                            showAtLocation(anchor, gravity, x, y)
                        }
                    } catch (e: Exception) {
                        LogWrapper.error(TAG, "safeShowAtLocation on main thread error: ${e.message}", e)
                    }
                }
                return
            }
            showAtLocation(anchor, gravity, x, y)
        } catch (e: Exception) {
            LogWrapper.error(TAG, "safeShowAtLocation error: ${e.message}", e)
        }
    }

    private fun dpToPx(value: Float): Int = value.floatDpToPx()

}

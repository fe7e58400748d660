/*
 * Shows a bubble inflated from layout_image_bubble inside a FrameLayout content view in a
 * focusable, outside-touchable PopupWindow. showByArrowDirection measures the bubble without
 * constraints and asks computeOffSetX for an x centred on the anchor but kept inside the screen
 * edges. It then shows the bubble margin pixels below the anchor. computeOffSetX also updates the
 * public arrowOffset as a side effect. Clicking the bubble runs onClickCallback or dismisses, and
 * an optional fade runs until a dismiss posted after delayHideTime.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx

/**
 * Bubble popup shown below an anchor view, optionally fading out.
 */
open class ImageBubblePopupWindow @JvmOverloads constructor(
    private val context: Context,
    content: View? = null,
) : PopupWindow(context) {

    companion object {
        private const val TAG = "ImageBubblePopupWindow"

        /**
         * Uses the real display metrics, including system bars; without a WindowManager the
         * metrics stay zeroed and 0 is returned.
         */
        fun getScreenHeight(context: Context): Int {
            val outMetrics = DisplayMetrics()
            ((context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay)?.getRealMetrics(outMetrics)
            return outMetrics.heightPixels
        }


        fun getScreenWidth(context: Context): Int {
            val outMetrics = DisplayMetrics()
            ((context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay)?.getRealMetrics(outMetrics)
            return outMetrics.widthPixels
        }
    }

    var adjustForRoot: Boolean = false

    var bubbleView: ViewGroup? = null

    /**
     * Arrow size and the screen-edge margin are in dp; edgeOffset is converted to px once, at
     * construction.
     */
    private var arrowWidth = 14f
    private var arrowHeight = 7f
    var arrowOffset = 12f
    private val edgeOffset = dpToPx(12f)

    private fun dpToPx(dp: Float): Int = dp.floatDpToPx()

    init {
        contentView = FrameLayout(context)
        bubbleView = createBubbleView()
        // A supplied content view replaces everything the inflated layout holds, so setTipText and
        // setTextDrawable act only if content has its own tv_tips.
        if (content != null) {
            bubbleView?.let {
                it.removeAllViews()
                it.addView(content)
            }
        }
        (contentView as ViewGroup).addView(bubbleView)

        this.isFocusable = true
        this.isOutsideTouchable = true
        this.width = WindowManager.LayoutParams.WRAP_CONTENT
        this.height = WindowManager.LayoutParams.WRAP_CONTENT
        this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    fun setWindowType(windowType: Int) {
        setWindowLayoutType(windowType)
    }

    var onClickCallback: (() -> Unit)? = null

    private fun createBubbleView(): ViewGroup {
        // Inflating with a null parent drops the layout's root params, so wrap-content params are
        // set by hand.
        val rootView = LayoutInflater.from(context).inflate(R.layout.layout_image_bubble, null) as ViewGroup
        bubbleView = rootView
        val wrapParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        rootView.layoutParams = wrapParams
        // A set onClickCallback replaces the default dismiss, so the callback has to dismiss the
        // popup itself if that is wanted.
        rootView.setOnClickListener {
            if (onClickCallback != null) {
                onClickCallback?.let { it1 -> it1() }
            } else {
                dismiss()
            }
        }
        return rootView
    }

    /**
     * arrowOffset ends as the anchor centre measured from the bubble's left edge, minus half the
     * arrow width.
     */
    fun computeOffSetX(relativeView: View, bubbleWH: IntArray, useWindow: Boolean = false): Float {
        val loc = intArrayOf(0, 0)
        if (useWindow)
            relativeView.getLocationInWindow(loc)
        else
            relativeView.getLocationOnScreen(loc)

        val screenWidth = getScreenWidth(context)
        val anchorOffsetX = loc[0] + relativeView.width / 2
        var xOffset = loc[0] + relativeView.width / 2 - bubbleWH[0] / 2
        // Space left between the bubble's right edge and the screen's right edge
        val rightSpace = screenWidth - (bubbleWH[0] / 2 + anchorOffsetX)
        // The left overflow wins when both sides overflow. For example, with a screen of 1080, an
        // anchor at x 20 of width 40, a bubble of 200 and an edgeOffset of 36, xOffset is 40-100 =
        // -60, arrowOffset is -60+100-36 = 4 and xOffset becomes 36.
        if (xOffset < 0) {
            arrowOffset = xOffset + bubbleWH[0] / 2 - edgeOffset.toFloat()
            xOffset = edgeOffset
        } else if (rightSpace < 0) {
            // With an anchor centre of 1060 and the same sizes, rightSpace is 1080-1160 = -80,
            // xOffset is 960-80-36 = 844 and arrowOffset is 100+80+36 = 216, leaving the bubble's
            // right edge 36 px from the screen edge.
            xOffset += rightSpace - edgeOffset
            arrowOffset = bubbleWH[0] / 2 - rightSpace + edgeOffset.toFloat()
        } else {
            arrowOffset = bubbleWH[0] / 2.toFloat()
            // Only in the unclamped case, and only when commonSingleService reports enabled, is
            // the root view's x subtracted, so the offset becomes relative to that root.
            if (adjustForRoot) {
                if (commonSingleService().isEnabled()) {
                    val rootLoc = intArrayOf(0, 0)
                    if (useWindow) {
                        relativeView.rootView.getLocationInWindow(rootLoc)
                    } else {
                        relativeView.rootView.getLocationOnScreen(rootLoc)
                    }
                    xOffset -= rootLoc[0]
                }
            }
        }
        // Subtracting half the 14 dp arrow width lines up the arrow's centre, not its left edge,
        // with the anchor.
        arrowOffset -= dpToPx(arrowWidth / 2).toFloat()
        return xOffset.toFloat()
    }


    override fun dismiss() {
        super.dismiss()
        bubbleView?.clearAnimation()
    }

    fun measureHeight(view: View?): Int {
        var result = 0
        if (view != null) {
            // measure(0, 0) passes UNSPECIFIED specs, so the view reports its natural size however
            // wide the screen is.
            view.measure(0, 0)
            result = view.measuredHeight
        }
        return result
    }


    fun measureWidth(view: View?): Int {
        if (view != null) {
            view.measure(0, 0)
        }
        return if (view != null) {
            view.measuredWidth
        } else {
            0
        }
    }

    fun setTipText(tips: String?) {
        val tipsTv: TextView? = bubbleView?.findViewById(R.id.tv_tips)
        tipsTv ?: return
        tipsTv.text = tips
    }

    fun setTextDrawable(
        drawable: Drawable?,
        left: Boolean = false,
        top: Boolean = false,
        right: Boolean = false,
        bottom: Boolean = false,
        drawablePadding: Int
    ) {
        // Only one side gets the drawable, checked as start, top, end, then bottom as the
        // fallback; each call clears the other three sides.
        if (left) {
            bubbleView?.findViewById<TextView>(R.id.tv_tips)?.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        } else if (top) {
            bubbleView?.findViewById<TextView>(R.id.tv_tips)?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null)
        } else if (right) {
            bubbleView?.findViewById<TextView>(R.id.tv_tips)?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        } else {
            bubbleView?.findViewById<TextView>(R.id.tv_tips)?.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, drawable)
        }
        bubbleView?.findViewById<TextView>(R.id.tv_tips)?.compoundDrawablePadding = drawablePadding
    }


    fun showByArrowDirection(view: View?, margin: Int, withAnim: Boolean = false, delayHideTime: Long = 0L) {
        val contentView = bubbleView
        if (contentView != null && view != null) {
            val anchorArray = IntArray(2)
            // The x comes from screen coordinates in computeOffSetX, while the y uses window
            // coordinates.
            view.getLocationInWindow(anchorArray)
            val width = measureWidth(contentView)
            val height = measureHeight(contentView)
            val xOffSet = computeOffSetX(view, intArrayOf(width, height))
            showAtLocation(view, Gravity.NO_GRAVITY, xOffSet.toInt(), (anchorArray[1] + view.height + margin).toFloat().toInt())
            if (withAnim) {
                startFadeAnimation(contentView, delayHideTime)
            }
        }
    }


    private fun startFadeAnimation(view: View, delayHideTime: Long) {
        view.clearAnimation()
        // Fades from full to 0.2 alpha over 1200 ms and restarts three more times, so up to 4.8 s
        // unless the popup is dismissed earlier.
        val fade = AlphaAnimation(1f, 0.2f)
        fade.duration = 1200
        fade.interpolator = DecelerateInterpolator() // 开始快，然后逐渐变慢
        fade.repeatCount = 3
        view.startAnimation(fade)
        // Both the dismiss and the clearing are posted on the bubble view after delayHideTime;
        // with the default 0 they run almost at once.
        view.postDelayed({ dismiss() }, delayHideTime)
        view.postDelayed({ view.clearAnimation() }, delayHideTime)
    }
}

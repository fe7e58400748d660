/*
 * Builds a bubble from an inflated layout: a content LinearLayout holding a tip TextView, plus
 * four arrow ImageViews of which only the one matching arrowDirection is visible.
 * setArrowDirection maps an int through ArrowDirection.fromValue and reruns updateArrowVisibility,
 * which also lets an optional BubbleArrowCustomizer style the shown arrow. setArrowPosition then
 * shifts the top or bottom arrow. Padding and text calls go to the tip, background calls go to the
 * content container, and findCachedView memoises lookups in viewCache until clearViewCache empties
 * it.
 */
package tv.athena.live.beauty.ui.newui.effect.widget

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.newui.utils.setMarginStartCompat

/**
 * 气泡控件
 */
class BubbleLayout @JvmOverloads constructor(
    private val mContext: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(mContext, attrs, defStyleAttr) {
    /**
     * Nullable only by declaration; addContentView and removeTip dereference it with !!, so
     * layout_bubble must contain ll_bubble_content.
     */
    private val container: LinearLayout?
    val tip: TextView?
    internal var arrowPosition = 0f
    private var arrowCustomizer: BubbleArrowCustomizer? = null

    private val leftArrow: ImageView
    private val rightArrow: ImageView
    private val topArrow: ImageView
    private val bottomArrow: ImageView

    /**
     * Must stay above the init block: Kotlin runs initializers in textual order, and the
     * updateArrowVisibility call in init reads this value.
     */
    internal var arrowDirection: ArrowDirection = ArrowDirection.BOTTOM

    init {
        LayoutInflater.from(mContext).inflate(R.layout.layout_bubble, this)
        container = findViewById<LinearLayout>(R.id.ll_bubble_content)
        tip = findViewById<TextView>(R.id.tv_tip)
        leftArrow = findViewById<ImageView>(R.id.iv_left)
        rightArrow = findViewById<ImageView>(R.id.iv_right)
        topArrow = findViewById<ImageView>(R.id.iv_top)
        bottomArrow = findViewById<ImageView>(R.id.iv_bottom)
        // Show the arrow for the initial direction
        updateArrowVisibility()
    }

    /**
     * Shows only the arrow of the current direction
     */
    private fun updateArrowVisibility() {
        // Each branch hands the arrow to the customizer, if one is set, and then shows that arrow
        // and hides the other three; a customizer set later only takes effect at the next
        // setArrowDirection.
        when (arrowDirection) {
            ArrowDirection.LEFT -> {
                arrowCustomizer?.styleLeftArrow(leftArrow)
                leftArrow.visibility = View.VISIBLE
                rightArrow.visibility = View.GONE
                topArrow.visibility = View.GONE
                bottomArrow.visibility = View.GONE
            }
            ArrowDirection.RIGHT -> {
                arrowCustomizer?.styleRightArrow(rightArrow)
                rightArrow.visibility = View.VISIBLE
                leftArrow.visibility = View.GONE
                topArrow.visibility = View.GONE
                bottomArrow.visibility = View.GONE
            }
            ArrowDirection.TOP -> {
                arrowCustomizer?.styleTopArrow(topArrow)
                topArrow.visibility = View.VISIBLE
                leftArrow.visibility = View.GONE
                rightArrow.visibility = View.GONE
                bottomArrow.visibility = View.GONE
            }
            ArrowDirection.BOTTOM -> {
                arrowCustomizer?.styleBottomArrow(bottomArrow)
                bottomArrow.visibility = View.VISIBLE
                leftArrow.visibility = View.GONE
                rightArrow.visibility = View.GONE
                topArrow.visibility = View.GONE
            }
        }
    }

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view for id, otherwise looks it up and caches it; a failed lookup returns
     * null and is not cached, so it is retried on the next call.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id]?:findViewById<View>(id)?.apply{
            viewCache[id] = this
        }
    }

    @JvmField
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun addContentView(content: View?) {
        if (content == null) return
        // Removing an existing child first moves it to the end of the container, because addView
        // throws for a view that already has a parent.
        if (container!!.indexOfChild(content) != -1) {
            container.removeView(content)
        }
        container.addView(content)
    }

    fun removeTip() {
        // Only detaches tip from the container; the tip field still points to it, so later setText
        // or setTextColor calls change a view that is no longer shown.
        if (container!!.indexOfChild(tip) != -1) {
            container.removeView(tip)
        }
    }

    internal fun setArrowCustomizer(arrowCustomizer: BubbleArrowCustomizer?) {
        this.arrowCustomizer = arrowCustomizer
    }

    /**
     * Sets the arrow direction from its int value
     */
    fun setArrowDirection(direction: Int) {
        // Unknown ints become LEFT through fromValue, so 5 shows the left arrow.
        this.arrowDirection = ArrowDirection.fromValue(direction)
        updateArrowVisibility()
    }

    /**
     * Set up the drawable of four orientation arrows in direction
     */
    fun setArrowImages(left: Int? = null, top: Int? = null, right: Int? = null, bottom: Int? = null) {
        if (left != null) {
            leftArrow.setImageResource(left)
        }
        if (top != null) {
            topArrow.setImageResource(top)
        }
        if (right != null) {
            rightArrow.setImageResource(right)
        }
        if (bottom != null) {
            bottomArrow.setImageResource(bottom)
        }
    }

    fun setArrowPosition(position: Float) {
        arrowPosition = position
        // Only the arrow of the current direction is moved, and the value is truncated, so 12.7f
        // becomes 12; a later direction change does not apply it to the new arrow.
        when (arrowDirection) {
            ArrowDirection.LEFT, ArrowDirection.RIGHT -> { // Side arrows are not moved
            }
            ArrowDirection.TOP -> {
                // The cast requires the arrows to sit in a RelativeLayout in layout_bubble, and
                // reassigning layoutParams requests a new layout.
                val lp = topArrow.layoutParams as RelativeLayout.LayoutParams
                lp.setMarginStartCompat(position.toInt())
                topArrow.layoutParams = lp
            }
            ArrowDirection.BOTTOM -> {
                val lp = bottomArrow.layoutParams as RelativeLayout.LayoutParams
                lp.setMarginStartCompat(position.toInt())
                bottomArrow.layoutParams = lp
            }
        }
    }

    /**
     * Update the background of the bubble content
     */
    fun setBackground(@DrawableRes resId: Int) {
        // An invalid id makes getDrawable throw; the error is printed and the container keeps its
        // old background.
        val drawable: Drawable? = try {
            mContext.resources.getDrawable(resId)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (drawable != null) {
            container?.background = drawable
        }
    }

    /**
     * Padding goes to the tip text, not to this frame itself.
     */
    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        tip?.setPadding(left, top, right, bottom)
    }

    override fun setPaddingRelative(start: Int, top: Int, end: Int, bottom: Int) {
        tip?.setPaddingRelative(start, top, end, bottom)
    }

    fun setText(text: CharSequence?) {
        // Null or empty text is ignored, so this cannot clear the tip.
        if (!TextUtils.isEmpty(text)) {
            tip?.text = text
        }
    }

    fun setTextColor(@ColorInt color: Int) {
        try {
            tip?.setTextColor(color)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setTextSize(size: Float) {
        if (size <= 0) return
        // Non-positive sizes are ignored; the TextView setter reads the value in sp.
        tip?.textSize = size
    }
}

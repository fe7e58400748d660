/*
 * A constraint-layout tile that combines an icon, a title and a frame whose background marks
 * selection. Its look depends on two flags kept together, chosen and forbidden: a forbidden tile
 * never shows the selected background, even when chosen. setForbidden reruns updateSelection with
 * the last chosen value, so the two setters can be called in either order. Each method looks up
 * its child view by id on every call.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.jvm.JvmOverloads
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.ShapeTitleShowMode
import tv.athena.live.beauty.ui.newui.utils.dpToPx

/**
 * @Description : beauty && topic itemView
 */
class FaceEffectItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Holds the last value passed to updateSelection, so setForbidden can redraw without the
     * caller supplying it again.
     */
    private var chosen = false
    private var forbidden = false

    fun setForbidden(forbid: Boolean, resourceAdapter: ResourceAdapter?) {
        forbidden = forbid
        updateSelection(chosen, resourceAdapter)
    }

    fun updateSelection(isChoose: Boolean, resourceAdapter: ResourceAdapter?) {
        chosen = isChoose
        // Example: chosen true with forbidden true takes the else branch, which clears the
        // background and applies the normal text colour.
        if (isChoose && !forbidden) {
            findViewById<FrameLayout>(R.id.Q1).setBackgroundResource(R.drawable.e1)
            // The text colour changes only when both an adapter and a colour exist; otherwise the
            // title keeps its previous colour.
            resourceAdapter?.selectedTextColor()?.let {
                findViewById<TextView>(R.id.R1).setTextColor(it)
            }
        } else {
            findViewById<FrameLayout>(R.id.Q1).background = null
            resourceAdapter?.normalTextColor()?.let {
                findViewById<TextView>(R.id.R1).setTextColor(it)
            }
        }
    }


    /**
     * With a null provider nothing is loaded and the icon keeps its current image.
     */
    fun loadImage(imageService: IImageLoadProvider?, url: String) {
        imageService?.load(
            url,
            findViewById<ImageView>(R.id.P1)
        )
    }

    fun loadImageWithPlaceholder(
        imageService: IImageLoadProvider?,
        url: String,
        placeholderDrawable: Drawable?
    ) {
        imageService?.load(
            url,
            findViewById<ImageView>(R.id.P1),
            placeholderDrawable
        )
    }

    fun setIconRes(res: Int) {
        findViewById<ImageView>(R.id.P1).setImageResource(res)
    }

    fun setIconRotation(rotation: Float) {
        findViewById<ImageView>(R.id.P1).rotation = rotation
    }

    var name: String
        get() = findViewById<TextView>(R.id.R1).text.toString()
        set(value) {
            findViewById<TextView>(R.id.R1).text = value
        }

    fun setShapeTitleShowMode(shapeTitleShowMode: ShapeTitleShowMode?) {
        // WidthExactly fixes the title at 58dp and applies that mode's ellipsize and line limit.
        // Any other mode, including null, only resets the width to wrap content and leaves
        // ellipsize and maxLines as they were.
        if (shapeTitleShowMode is ShapeTitleShowMode.WidthExactly) {
            with(findViewById<TextView>(R.id.R1)) {
                ellipsize = shapeTitleShowMode.ellipsize
                maxLines = shapeTitleShowMode.maxLine
                // Assigning the same params object back triggers a relayout with the new width.
                layoutParams = layoutParams.apply {
                    width = 58.dpToPx()
                }
            }
        } else {
            with(findViewById<TextView>(R.id.R1)) {
                layoutParams = layoutParams.apply {
                    width = LayoutParams.WRAP_CONTENT
                }
            }
        }
    }
}

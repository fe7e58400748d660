package com.yy.mobile.ui.widget

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.LinearLayout

/**
 * A LinearLayout whose content is clipped to rounded top corners (the bottom edge runs off the screen's bottom).
 */
open class RoundAngleLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var cornerRadius: Float = 12 * context.resources.displayMetrics.density

    init {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                val r = cornerRadius.toInt()
                outline.setRoundRect(0, 0, view.width, view.height + r, cornerRadius)
            }
        }
        clipToOutline = true
    }
}

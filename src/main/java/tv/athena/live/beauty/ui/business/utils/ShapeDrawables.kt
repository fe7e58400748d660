package tv.athena.live.beauty.ui.business.utils

import android.graphics.drawable.GradientDrawable

/** A rounded rectangle of one colour, [radius] in pixels. */
fun createShapeDrawable(radius: Int, backgroundColor: Int): GradientDrawable =
    GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        cornerRadius = radius.toFloat()
        setColor(backgroundColor)
    }

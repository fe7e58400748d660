/*
 * Draws a single solid color as a rounded rectangle that fills the drawable's bounds, and serves
 * as a dialog background.
 */
package tv.athena.revenue.payui.utils

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

class RoundedCornerDrawable(
    private val cornerRadius: Float,
    private val backgroundColor: Int
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.color = backgroundColor
    }

    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val rect = RectF(bounds)
        // Using the same radius for x and y gives circular corners.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    @Deprecated("Deprecated in Java", ReplaceWith("PixelFormat.TRANSLUCENT", "android.graphics.PixelFormat"))
    override fun getOpacity(): Int {
        // Translucent because the pixels outside the rounded corners stay transparent.
        return PixelFormat.TRANSLUCENT
    }

    override fun setAlpha(alpha: Int) {
        // This replaces the alpha that backgroundColor itself carried.
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }
}

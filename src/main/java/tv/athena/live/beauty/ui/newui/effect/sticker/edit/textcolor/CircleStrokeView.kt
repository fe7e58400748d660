/*
 * Draws a filled colour swatch circle with an outline ring. When showStroke is set, it adds a
 * white ring and pulls the outline further inward. Each colour or flag setter calls invalidate, so
 * the next onDraw reflects the change. The circle is centred on half the shorter side, so it
 * always sits in the top-left square of the view.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import tv.athena.live.beauty.ui.newui.utils.dpToPx

class CircleStrokeView @JvmOverloads constructor(
        ctx: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : View(ctx, attrs, defStyle) {

    // View has its own getSolidColor(), which this fill colour must not override
    @get:JvmName("getFillColor")
    var solidColor: Int = 0
        set(@ColorInt value) {
            field = value
            invalidate()
        }

    var outlineColor: Int = 0
        set(@ColorInt value) {
            field = value
            invalidate()
        }

    private var defaultColor = 0

    private var strokeWidth = dpToPx(4).toFloat()

    private var borderWidth = dpToPx(2).toFloat()

    var showStroke = false
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The centre coordinate and the outer radius are both half the shorter side, so a 64×80
        // view gives 32 and its circle fills the top 64 px square.
        val centerPoint = Math.min(width, height).toFloat() / 2

        paint.color = solidColor
        paint.style = Paint.Style.FILL
        canvas.drawCircle(centerPoint, centerPoint, centerPoint - borderWidth, paint)

        paint.style = Paint.Style.STROKE
        if (showStroke) {
            paint.color = Color.WHITE
            paint.strokeWidth = strokeWidth
            // A stroke straddles its radius by half its width, so this white band of strokeWidth
            // is centred 2 px outside the point strokeWidth in from the edge.
            canvas.drawCircle(centerPoint, centerPoint, centerPoint - strokeWidth + 2, paint)

            paint.color = outlineColor
            paint.strokeWidth = borderWidth
            // In the selected state the outline ring sits 3 dp further in than in the unselected
            // branch, so it lands inside the white band instead of at the rim.
            canvas.drawCircle(centerPoint, centerPoint, centerPoint - borderWidth - dpToPx(3), paint)
        } else {
            paint.color = outlineColor
            paint.strokeWidth = borderWidth
            canvas.drawCircle(centerPoint, centerPoint, centerPoint - borderWidth, paint)
        }
    }

}

/*
 * Renders outlined text by drawing a second TextView, whose paint strokes the glyphs, behind this
 * view's own text. Each override for text size, padding, line spacing, max width, layout params,
 * measure and layout forwards the same call to that inner view so both glyph runs line up. Plain
 * setText does not reach the inner view; setStrokeText updates both. setStroke changes the outline
 * colour and widens the stroke.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

class StrokeTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : TextView(context, attrs, defStyle) {

    // Drawn underneath this view's text to render its outline
    private val borderText by lazy {
        TextView(context).apply {
            setTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
            setTextColor(strokeColor)
            gravity = Gravity.CENTER
            // A negative maxWidth is skipped; the value is copied at first use because setMaxWidth
            // during construction cannot reach borderText.
            this@StrokeTextView.maxWidth.takeIf { it >= 0 }?.let { maxWidth = it }
        }
    }

    private val borderPaint by lazy {
        // Switching the inner TextView's own paint to STROKE makes it draw glyph outlines instead
        // of filled text.
        borderText.paint.apply {
            strokeWidth = this@StrokeTextView.strokeWidth.toFloat()
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
        }
    }

    private val strokeColor = Color.BLACK

    private val strokeWidth = 2

    // False while the TextView constructor runs, before the lazy delegates exist
    private var constructed = false

    init {
        constructed = true
    }

    override fun onDraw(canvas: Canvas) {
        // The outline is drawn first so the filled text from super.onDraw covers the inner half of
        // the stroke.
        borderText.draw(canvas)
        super.onDraw(canvas)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Only the size from these bounds matters, since draw() is called directly and does not
        // offset by borderText's own left and top.
        borderText.layout(left, top, right, bottom)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        borderText.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        borderText.layoutParams = params
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        borderText.setLineSpacing(add, mult)
    }

    override fun setMaxWidth(maxpixels: Int) {
        super.setMaxWidth(maxpixels)
        if (constructed) borderText.maxWidth = maxpixels
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        super.setPadding(left, top, right, bottom)
        borderText.setPadding(left, top, right, bottom)
    }

    override fun setPaddingRelative(start: Int, top: Int, end: Int, bottom: Int) {
        super.setPaddingRelative(start, top, end, bottom)
        borderText.setPaddingRelative(start, top, end, bottom)
    }

    fun setStroke(color: Int) {
        // Fixed at 10 px, replacing the 2 px width from borderPaint's initialiser.
        borderPaint.strokeWidth = 10f
        borderText.setTextColor(color)
        invalidate()
    }

    fun setStrokeText(text: CharSequence?) {
        setText(text)
        // Converting to String drops any spans, so the outline copy carries only the plain
        // characters.
        borderText.text = this.text.toString()
    }

    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        borderText.textSize = size
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        borderText.setTextSize(unit, size)
    }
}

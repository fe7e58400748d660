/*
 * Draws text with an outline by keeping a second TextView whose paint uses a 1dp stroke style, and
 * drawing that view onto the same canvas just before this view's own text. Each setter override,
 * plus measure and layout, copies its value to the stroke view so both lay out lines the same way.
 * Setting drawStroke or the stroke color invalidates this view so the outline appears or changes.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.textpreview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import tv.athena.live.beauty.ui.newui.utils.dpToPx

/**
 * desc:
 * 该类创建了一个带描边的文字，里面的文字是真实的父类的textview，stroke部分由新创建的一个textview渲染后把整个view绘制在canvas上面
 */
class StrokeStickerTextView : TextView {
    /**
     * Invalidates so toggling takes effect on the next draw.
     */
    var drawStroke: Boolean = false
    set(value) {
        field = value
        invalidate()
    }

    /**
     * Each constructor builds it with the same arguments, so XML attributes apply to both views.
     */
    var strokeTextView: TextView? = null

    constructor(context: Context) : super(context) {
        strokeTextView = TextView(context)
        initStrokeStyle()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        strokeTextView = TextView(context, attrs)
        initStrokeStyle()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        strokeTextView = TextView(context, attrs, defStyleAttr)
        initStrokeStyle()
    }

    /**
     * The outline starts white and 1dp wide; both views are centered so their glyphs line up.
     */
    fun initStrokeStyle() {
        strokeTextView?.apply {
            paint?.apply {
                strokeWidth = 1.dpToPx().toFloat()
                style = Paint.Style.STROKE
            }
            setTextColor(Color.parseColor("#FFFFFF"))
            gravity = Gravity.CENTER
        }

        this.gravity = Gravity.CENTER
    }

    /**
     * Because the stroke is drawn first, the fill text from super.draw covers its inner half.
     */
    override fun draw(canvas: Canvas) {
        if (drawStroke) {
            strokeTextView?.draw(canvas)
        }

        //调用父类的方法，以保证文字显示不受影响
        super.draw(canvas)
    }

    /**
     * Same bounds as this view, so the outline text wraps within the same width.
     */
    public override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        strokeTextView?.layout(left, top, right, bottom)
    }

    /**
     * Measuring with identical specs keeps line breaks matching.
     */
    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        strokeTextView?.measure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun setGravity(gravity: Int) {
        super.setGravity(gravity)
        strokeTextView?.gravity = gravity
    }

    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        strokeTextView?.setLineSpacing(add, mult)
    }

    /**
     * TextView's own constructor calls setText before strokeTextView is assigned, so the safe call
     * skips the copy then.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        strokeTextView?.text = text
    }

    /**
     * 设置描边颜色
     */
    fun setStrokeColor(color: Int) {
        // Invalidating this view is needed because drawing happens only through this view's draw.
        strokeTextView?.setTextColor(color)
        invalidate()
    }

    override fun setTextSize(unit: Int, size: Float) {
        super.setTextSize(unit, size)
        // Same text size keeps the glyph outlines aligned with the fill text.
        strokeTextView?.setTextSize(unit, size)
    }


    override fun setMaxWidth(maxPixels: Int) {
        super.setMaxWidth(maxPixels)
        strokeTextView?.maxWidth = maxPixels
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        super.setLayoutParams(params)
        strokeTextView?.layoutParams = params
    }
}

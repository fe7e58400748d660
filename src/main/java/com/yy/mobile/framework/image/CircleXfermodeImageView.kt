/*
 * Clips its image to a circle by letting the parent draw into an offscreen layer and then
 * compositing a circular mask with DST_IN, which keeps destination pixels only where the mask is
 * opaque. onSizeChanged rebuilds the mask from the padded content size, and onDraw wraps the
 * parent drawing in drawMasked, which then strokes an optional border read from styled attributes.
 * Until a mask exists, the image is drawn unclipped and without a border.
 */
package com.yy.mobile.framework.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.yy.mobile.framework.R
import com.yy.mobile.util.log.MLog
import kotlin.math.min

/**
 * @description: 圆形视图
 */
open class CircleXfermodeImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {
    /**
     * Keyed by view id; entries stay referenced until clearCache empties the map.
     */
    var viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        // 默认只有内容没有边框
        private const val DEFAULT_BORDER_WIDTH = 0

        // 默认边框为黑色
        private const val DEFAULT_BORDER_COLOR = Color.BLACK

        // 创建一个带有黑色圆形区域的位图
        private fun createCircleBitmap(w: Int, h: Int): Bitmap? {
            // Any failure, such as running out of memory on allocation, yields null, which
            // drawMasked treats as having no mask.
            return try {
                if (w > 0 && h > 0) {
                    // The radius is half the shorter side, e.g. 200x120 gives 60, so the circle
                    // fits inside the bitmap.
                    val r = min(w / 2f, h / 2f)
                    val b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                    val canvas = Canvas(b)
                    // A default Paint is opaque black and DST_IN only uses alpha, so pixels inside
                    // the circle are kept and the transparent remainder is cleared.
                    canvas.drawCircle(w / 2f, h / 2f, r, Paint(Paint.ANTI_ALIAS_FLAG))
                    b
                } else {
                    null
                }
            } catch (t: Throwable) {
                null
            }
        }
    }

    // 圆形蒙版位图
    private var maskBitmap: Bitmap? = null
    /**
     * Its xfermode is set only while the mask is drawn and is reset afterwards.
     */
    private val maskPaint = Paint()
    private val borderPaint = Paint()
    private val xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    private var borderColor = DEFAULT_BORDER_COLOR
    private var borderWidth = DEFAULT_BORDER_WIDTH

    init {
        // Border width and colour fall back to 0 and black when the attributes are absent; the
        // TypedArray is recycled once both are read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.T, defStyle, 0)
        borderWidth = a.getDimensionPixelSize(R.styleable.X, DEFAULT_BORDER_WIDTH)
        borderColor = a.getColor(R.styleable.V, DEFAULT_BORDER_COLOR)
        a.recycle()

        borderPaint.style = Paint.Style.STROKE
        borderPaint.isAntiAlias = true
        borderPaint.color = borderColor
        borderPaint.strokeWidth = borderWidth.toFloat()
    }

    // 圆形的有效宽度
    private val mContentWidth: Int
        get() {
            // Clamped to 0 when padding exceeds the view width, so createCircleBitmap returns null
            // instead of failing.
            val w = width - paddingStart - paddingEnd
            return if (w > 0) {
                w
            } else {
                0
            }
        }

    // 圆形的有效高度
    private val mContentHeight: Int
        get() {
            val h = height - paddingTop - paddingBottom
            return if (h > 0) {
                h
            } else {
                0
            }
        }

    // 绘制边框
    private fun drawBorder(canvas: Canvas, circleBitmap: Bitmap) {
        if (borderWidth <= 0) return

        // Integer division happens before the 0.5 is added, e.g. a 100x80 mask with a 4 px border
        // gives min(48, 38) + 0.5 = 38.5; the stroke is centred on r, so it covers 36.5 to 40.5
        // around the mask edge at 40.
        val r = min(
            (circleBitmap.width - borderWidth) / 2,
            (circleBitmap.height - borderWidth) / 2
        ) + 0.5f

        if (r > 0f) {
            canvas.drawCircle(width / 2f, height / 2f, r, borderPaint)
        }
    }

    private fun drawMasked(canvas: Canvas, superInvoke: () -> Unit) {
        // The layer covers the whole canvas, so DST_IN later affects only what the parent draws
        // into this layer.
        val c = canvas.saveLayer(null, null)
        superInvoke()
        // Without a mask, the layer is restored unclipped and no border is drawn.
        val bm = this.maskBitmap ?: run {
            canvas.restoreToCount(c)
            return
        }

        // Margins centre the mask in the view, e.g. width 120 with start and end padding 10 and 30
        // gives content 80 and a left margin of 20, not the start padding.
        val leftMargin = (width - mContentWidth) / 2f
        val topMargin = (height - mContentHeight) / 2f

        maskPaint.xfermode = xfermode
        canvas.drawBitmap(bm, leftMargin, topMargin, maskPaint)
        // Restoring composites the masked layer onto the canvas; the border is drawn after this so
        // DST_IN cannot clip it.
        canvas.restoreToCount(c)
        maskPaint.xfermode = null

        drawBorder(canvas, bm)
    }


    /**
     * 清除缓存
     */
    fun clearCache() {
        viewCache.clear()
    }

    /**
     * 从v层找到的控件会缓存，下次从缓存中找
     */
    fun findCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            view?.let {
                viewCache[id] = it
            } ?: return null
        } // end of if
        return view
    }

    override fun invalidateDrawable(dr: Drawable) {
        try {
            // Exceptions from the parent's invalidation are logged and swallowed so a drawable
            // callback cannot crash the caller.
            super.invalidateDrawable(dr)
        } catch (e: Exception) {
            MLog.logErrorFormat("CircleXfermodeImageView", "invalidateDrawable exception: %s", e.message)
        }
    }

    override fun onDraw(canvas: Canvas) {
        drawMasked(canvas) {
            super.onDraw(canvas)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The mask reflects size and padding at this moment; zero content size leaves it null.
        this.maskBitmap = createCircleBitmap(mContentWidth, mContentHeight)
    }

    fun setBorderColor(borderColor: Int) {
        // Returning early avoids a redundant redraw when the colour is unchanged.
        if (borderColor == this.borderColor) {
            return
        }
        this.borderColor = borderColor
        borderPaint.color = borderColor
        invalidate()
    }
}

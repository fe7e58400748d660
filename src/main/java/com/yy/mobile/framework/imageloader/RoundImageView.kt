/*
 * Draws an ImageView whose corners are each rounded by their own radius. The constructor reads
 * per-corner radii from the RoundImageView styleable, and the setters can change them later. In
 * draw, the normal image is rendered into an offscreen layer. Each corner with a positive radius
 * then has its region outside the arc painted with a DST_OUT paint, which erases those pixels
 * before the layer is composited back. Views looked up through findCachedView stay in viewCache
 * until clearViewCache empties it.
 */
package com.yy.mobile.framework.imageloader

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import com.duowan.appupdatelib.utils.CommonUtils2
import com.yy.mobile.framework.R

/**
 *  圆角imageView,自行实现.
 */
open class RoundImageView : ImageView {

    /**
     * Fill paint whose DST_OUT mode makes every shape drawn with it erase the layer beneath
     * instead of painting; its white color only supplies the full alpha that mode reads.
     */
    private val cornerPaint = Paint()
    /**
     * Paint passed to saveLayer; with no xfermode the layer is blended back with ordinary
     * source-over.
     */
    private val layerPaint = Paint()

    @JvmField
    var viewCache: MutableMap<Int, View> = CommonUtils2.createLinkedMap<Int, View>(context)

    /**
     * 获取指定ID的View
     */
    open fun findCachedView(id: Int) : View? {
        // A hit returns at once; on a miss findViewById searches this view, and a non-null result
        // is stored so later calls skip the search, while a null result is not stored and is
        // searched for again on every call.
        val cached = viewCache?.get(id)
        if (cached == null) {
            val view = findViewById<View>(id)
            if (view != null) {
                viewCache?.put(id, view)
                return view
            }
        }
        return cached
    }

    /**
     * 清除缓存的View
     */
    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * 圆角半径
     */
    private var topLeftRadius = 0
    /**
     * These and topLeftRadius are radii in pixels; zero or less leaves that corner square, because
     * the matching corner method then draws nothing.
     */
    private var topRightRadius = 0
    private var bottomLeftRadius = 0
    private var bottomRightRadius = 0

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView, defStyle, 0)

        //获取四个角的半径，单独设置的角优先于统一半径
        topLeftRadius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_topLeftRadius, 0)
        topRightRadius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_topRightRadius, 0)
        bottomLeftRadius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_bottomLeftRadius, 0)
        bottomRightRadius = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_bottomRightRadius, 0)
        val radiusSize = typedArray.getDimensionPixelSize(R.styleable.RoundImageView_radius, 0)
        // A corner left at zero takes the shared radius, e.g. radius 12px with no topLeftRadius
        // gives 12, while topLeftRadius 4px keeps 4.
        if (topLeftRadius <= 0) topLeftRadius = radiusSize
        if (topRightRadius <= 0) topRightRadius = radiusSize
        if (bottomLeftRadius <= 0) bottomLeftRadius = radiusSize
        if (bottomRightRadius <= 0) bottomRightRadius = radiusSize

        // recycle hands the TypedArray back, so it must come after the last attribute read.
        typedArray.recycle()

        //画笔初始化
        cornerPaint.color = Color.WHITE
        cornerPaint.isAntiAlias = true
        cornerPaint.style = Paint.Style.FILL

        // DST_OUT keeps the destination only where the source is transparent, so each filled
        // corner shape turns into a transparent hole.
        cornerPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)

        //图层画笔初始化
        layerPaint.xfermode = null
    }

    override fun draw(canvas: Canvas) {
        // Everything until restore goes into an offscreen layer the size of the view, so DST_OUT
        // erases only this view's own pixels rather than punching through to what was drawn behind
        // it.
        canvas.saveLayer(RectF(0f, 0f, width.toFloat(), height.toFloat()), layerPaint, Canvas.ALL_SAVE_FLAG)
        // The image, background and foreground must already be in the layer, since the corner
        // paths can only erase what is there.
        super.draw(canvas)
        //左上角圆角
        drawTopLeftCorner(canvas)
        //右上角圆角
        drawTopRightCorner(canvas)
        //左下角圆角
        drawBottomLeftCorner(canvas)
        //右下角圆角
        drawBottomRightCorner(canvas)

        // Composites the layer, now with transparent corners, back onto the real canvas.
        canvas.restore()
    }


    private fun drawTopLeftCorner(canvas: Canvas) {
        if (topLeftRadius > 0) {
            // The path runs up the left edge to the corner, out to (radius, 0), then arcs back to
            // (0, radius) along the circle centred at (radius, radius); e.g. radius 20 erases the
            // part of the 20x20 corner square outside the circle centred at (20, 20).
            val path = Path()
            val radius = topLeftRadius.toFloat()
            path.moveTo(0f, radius)
            path.lineTo(0f, 0f)
            path.lineTo(radius, 0f)
            val oval = RectF(0f, 0f, radius * 2, radius * 2)
            path.arcTo(oval, -90f, -90f)
            path.close()
            canvas.drawPath(path, cornerPaint)
        }
    }

    private fun drawTopRightCorner(canvas: Canvas) {
        if (topRightRadius > 0) {
            val path = Path()
            val radius = topRightRadius.toFloat()
            val width = width.toFloat()
            path.moveTo(width - radius, 0f)
            path.lineTo(width, 0f)
            path.lineTo(width, radius)
            val oval = RectF(width - radius * 2, 0f, width, radius * 2)
            // Angle 0 is the rightmost point (width, radius); sweeping -90 reaches the top point
            // (width - radius, 0), where the path started.
            path.arcTo(oval, 0f, -90f)
            path.close()
            canvas.drawPath(path, cornerPaint)
        }
    }

    private fun drawBottomLeftCorner(canvas: Canvas) {
        if (bottomLeftRadius > 0) {
            val path = Path()
            val radius = bottomLeftRadius.toFloat()
            val height = height.toFloat()
            path.moveTo(0f, height - radius)
            path.lineTo(0f, height)
            path.lineTo(radius, height)
            val oval = RectF(0f, height - radius * 2, radius * 2, height)
            // The arc starts at 90 degrees, the bottom point (radius, height), and sweeps to the
            // left point (0, height - radius).
            path.arcTo(oval, 90f, 90f)
            path.close()
            canvas.drawPath(path, cornerPaint)
        }
    }

    private fun drawBottomRightCorner(canvas: Canvas) {
        if (bottomRightRadius > 0) {
            val path = Path()
            val radius = bottomRightRadius.toFloat()
            val width = width.toFloat()
            val height = height.toFloat()
            path.moveTo(width - radius, height)
            path.lineTo(width, height)
            path.lineTo(width, height - radius)
            val oval = RectF(width - radius * 2, height - radius * 2, width, height)
            // The arc goes from 0 degrees at (width, height - radius) to 90 degrees at (width -
            // radius, height), back where the path began.
            path.arcTo(oval, 0f, 90f)
            path.close()
            canvas.drawPath(path, cornerPaint)
        }
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Setting this property only stores the radius and does not call invalidate as
     * setTopLeftRadius does, so the change shows on the next redraw; mTopToRight, mBottomLeft and
     * mBottomRight behave the same way.
     */
    var mTopToLeft: Int
        get() = topLeftRadius
        set(radius) {
            topLeftRadius = radius
        }

    fun setTopLeftRadius(radius: Int) {
        topLeftRadius = radius
        invalidate()
    }

    var mTopToRight: Int
        get() = topRightRadius
        set(radius) {
            topRightRadius = radius
        }

    fun setTopRightRadius(radius: Int) {
        topRightRadius = radius
        invalidate()
    }

    var mBottomLeft: Int
        get() = bottomLeftRadius
        set(radius) {
            bottomLeftRadius = radius
        }

    fun setBottomLeftRadius(radius: Int) {
        bottomLeftRadius = radius
        invalidate()
    }

    var mBottomRight: Int
        get() = bottomRightRadius
        set(radius) {
            bottomRightRadius = radius
        }

    fun setBottomRightRadius(radius: Int) {
        bottomRightRadius = radius
        invalidate()
    }

    /**
     * Replaces all four corners, including any set one by one, then redraws.
     */
    fun setRadius(cornerRadius: Int) {
        topLeftRadius = cornerRadius
        topRightRadius = cornerRadius
        bottomLeftRadius = cornerRadius
        bottomRightRadius = cornerRadius
        invalidate()
    }
}

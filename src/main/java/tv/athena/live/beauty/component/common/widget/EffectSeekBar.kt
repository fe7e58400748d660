/*
 * A custom View draws a slider with a rounded track, an optional marker dot, a filled progress
 * part, a thumb bitmap, a numeric label and one or two titles. Its orientation is horizontal when
 * wider than tall and vertical otherwise, and horizontal RTL mirrors it. onDraw passes one RectF
 * through the draw steps in a fixed order, and each step narrows or moves it for the next.
 * drawTitles sets trackLength and drawTrack stores trackRect, and touch handling later reads both
 * to turn a touch coordinate into a progress value between min and max. Progress changes reach one
 * OnProgressChangeListener as truncated Ints.
 */
package tv.athena.live.beauty.component.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.newui.utils.floatDpToPx
import tv.athena.live.beauty.ui.newui.utils.isRtlEnabled
import tv.athena.live.beauty.ui.newui.utils.paddingEndCompat
import tv.athena.live.beauty.ui.newui.utils.paddingStartCompat
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 横向滑动组件
 */
class EffectSeekBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "EffectSeekBar"
    }

    /**
     * Holds views by id once a lookup has found them, in insertion order.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Checks the cache first and falls back to findViewById, so only a non-null result is cached.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    /**
     * 滑动条监听器
     */
    interface OnProgressChangeListener {

        /**
         * Called on ACTION_DOWN with the truncated progress, just before the first
         * onProgressChange.
         */
        fun onStartTracking(progress: Int)

        fun onProgressChange(progress: Int)

        /**
         * Called for every action that is not a down or a move, which includes up and cancel.
         */
        fun onStopTracking()
    }

    /**
     * 圆点比率，用于落点显示
     */
    private var dotRate: Int = 0
    private var showDotRate: Boolean = false

    /**
     * dotRate is in the same units as progress, because drawDot maps it through (dotRate - min) /
     * (max - min), so with min 0 and max 100 the default 50 puts the dot mid-track.
     */
    fun setShowDotRate(showDogRate: Boolean, dotRate: Int = 50) {
        this.dotRate = dotRate
        this.showDotRate = showDogRate
        LogWrapper.info("BeautyEffectViewPageDialogFragment", "[showDotRate] showDogRate=$showDogRate , dotRate=$dotRate")
        invalidate()
    }

    /**
     * 通过回调函数实时更新提示信息值
     */
    var callBackShowTips: ((Int) -> Int)? = null

    // View 尺寸及界限 ↓↓↓
    private var min = 0f
    private var max = 100f
    /**
     * Usable travel of the thumb centre, equal to the track's long side minus one thumbSize,
     * recomputed in drawTitles on every draw.
     */
    private var trackLength = 0f // Track 的长度及可滑动的最大距离
    private var cornerRadius = 4f.floatDpToPx().toFloat()
    private var trackThickness = 4f.floatDpToPx().toFloat() // 进度条轨道高度
    internal var progressColor: Int = Color.parseColor("#FFE600")
    private var trackColor: Int = Color.parseColor("#99E8E8E8")
    /**
     * An Int, because minSize multiplies it into an Int, so the thumbSize / 2 in updateProgress
     * uses integer division while the draw code uses thumbSize / 2f.
     */
    private var thumbSize = 13f.floatDpToPx() // 滑块尺寸

    // View 尺寸及界限 ↑↑↑

    internal var progress: Float = 50f

    // View 状态 ↓↓↓
    private var dragging = false

    // View 状态 ↑↑↑

    // 画笔 ↓↓↓
    private var paint: Paint = Paint().apply {
        isAntiAlias = true
        color = trackColor
        style = Paint.Style.FILL
        strokeWidth = cornerRadius
    }

    init {
        setWillNotDraw(false)
    }

    /**
     * Read once at construction, so a later change of layout direction is not picked up; true
     * selects the RTL branches.
     */
    private val layoutDirection = isRtlEnabled()

    /**
     * The thumb drawable is turned into a bitmap on first draw and kept; it is null if the
     * drawable cannot be loaded, and drawThumb then draws nothing.
     */
    private val thumbBitmapLazy = lazy {
        ContextCompat.getDrawable(context, R.drawable.effect_seek_bar_thumb)?.toBitmap()
    }

    // 滑块图片
    private val mThumbBitmap get() = thumbBitmapLazy.value

    private var textPaint: Paint = Paint().apply {
        isAntiAlias = true
        textSize = 13f.floatDpToPx().toFloat()
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
    }


    // 画笔 ↑↑↑

    private var progressTipCoefficient: Int = 1

    // 圆点颜色
    private var dotColor: Int = Color.WHITE

    // 字符间距
    private val charSpacing = 10
    /**
     * Only one listener is kept, and a new one replaces the last.
     */
    private var progressListener: OnProgressChangeListener? = null

    // 原始字符串
    internal var title = context.getString(R.string.bui_beauty_title)

    // 子标题
    private var rightTitle: String = ""

    // 标题 Gap
    private var gap = 8f.floatDpToPx()

    private val textBounds = Rect()

    /**
     * Written by drawTrack on each draw and read by drawProgress and updateProgress, so touch
     * mapping uses the geometry of the last frame.
     */
    private val trackRect = RectF()


    // 最小显示尺寸
    private val minSize: Int get() = thumbSize * 3

    /**
     * The progress is updated before the listener is called, so every callback sees the value for
     * this event.
     */
    private fun handleTouch(event: MotionEvent) {
        updateProgress(event)
        handleAction(event)
    }

    /**
     * The thumb centre travels from trackRect.left + thumbSize/2 over trackLength, so for example
     * with left 100, thumbSize 40, trackLength 500, min 0 and max 100, a touch at x 370 gives (370
     * - 20 - 100) / 500 * 100 = 50. In RTL the same fraction is subtracted from max.
     */
    private fun updateProgress(event: MotionEvent) {
        val ratio: Float = when {
            isHorizontal() -> {
                if (layoutDirection) {
                    // RTL
                    max - (event.x - thumbSize / 2 - trackRect.left) / trackLength * numSize
                } else {
                    // LTR
                    min + (event.x - thumbSize / 2 - trackRect.left) / trackLength * numSize
                }
            }
            else -> {
                // In vertical mode the fraction is flipped so the bottom maps to min and the top
                // to max.
                min + (1 - (event.y - thumbSize / 2 - trackRect.top) / trackLength) * numSize
            }
        }

        // The raw value can fall outside the range when the finger leaves the track, so it is
        // clamped to [min, max] below.
        progress = ratio

        if (progress <= min) {
            progress = min
        } else if (progress >= max) {
            progress = max
        }
    }

    /**
     * On ACTION_UP the clamped position is already stored, but only onStopTracking fires, with no
     * last onProgressChange.
     */
    private fun handleAction(event: MotionEvent) {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                progressListener?.onStartTracking(progress.toInt())
                progressListener?.onProgressChange(progress.toInt())
            }
            MotionEvent.ACTION_MOVE -> {
                progressListener?.onProgressChange(progress.toInt())
            }
            else -> {
                dragging = false
                progressListener?.onStopTracking()
            }
        }
    }

    /**
     * A square view counts as vertical.
     */
    private fun isHorizontal(): Boolean = width > height

    private val numSize: Float
        get() = max - min


    /**
     * The rect is squeezed to trackThickness around its centre line across the long axis, and the
     * length set by drawTitles is kept.
     */
    private fun drawTrack(canvas: Canvas, rectF: RectF) {
        paint.color = trackColor
        when {
            isHorizontal() -> {
                rectF.top = rectF.centerY() - trackThickness / 2f
                rectF.bottom = rectF.top + trackThickness
            }
            else -> {
                rectF.left = rectF.centerX() - trackThickness / 2f
                rectF.right = rectF.left + trackThickness
            }
        }
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
        // trackRect is stored after drawing so drawProgress and touch handling can use the final
        // track bounds.
        trackRect.set(rectF)
    }

    /**
     * Unlike drawProgress, the dot position uses the full track length, not trackLength, and each
     * branch clamps the centre to stay one trackThickness inside the ends.
     */
    private fun drawDot(canvas: Canvas, rectF: RectF) {
        if (!showDotRate) {
            return
        }
        paint.color = dotColor
        // Fraction of the range, for example (50 - 0) / 100 = 0.5, so on a track from 100 to 500
        // in LTR the centre is 100 + 400 * 0.5 = 300.
        val alpha = (dotRate - min) / numSize
        val dotCenter: Float = when {
            isHorizontal() -> {
                if (layoutDirection) {
                    if (rectF.right - rectF.width() * alpha + trackThickness > rectF.left + rectF.width()) {
                        rectF.left + rectF.width() - trackThickness
                    } else if (rectF.right - rectF.width() * alpha - trackThickness < rectF.left) {
                        rectF.left + trackThickness
                    } else {
                        rectF.right - rectF.width() * alpha
                    }
                } else {
                    // With dotRate at min, 100 + 0 - thickness falls below left, so the centre is
                    // moved to left + trackThickness.
                    if (rectF.left + rectF.width() * alpha + trackThickness > rectF.left + rectF.width()) {
                        rectF.left + rectF.width() - trackThickness
                    } else if (rectF.left + rectF.width() * alpha - trackThickness < rectF.left) {
                        rectF.left + trackThickness
                    } else {
                        rectF.left + rectF.width() * alpha
                    }
                }
            }
            else -> {
                // Vertical fractions are measured up from the bottom, and the two branches clamp
                // near the top and the bottom.
                if (rectF.bottom - rectF.height() * alpha - trackThickness < rectF.bottom - rectF.height()) {
                    rectF.bottom - rectF.height() + trackThickness
                } else if (rectF.bottom - rectF.height() * alpha + trackThickness > rectF.bottom) {
                    rectF.bottom - trackThickness
                } else {
                    rectF.bottom - rectF.height() * alpha
                }
            }
        }
        if (isHorizontal()) {
            canvas.drawCircle(dotCenter, rectF.centerY(), trackThickness / 2, paint)
        } else {
            canvas.drawCircle(rectF.centerX(), dotCenter, trackThickness / 2, paint)
        }
    }

    /**
     * The rect is reset to the track so the fill shares its ends and thickness, and it is left as
     * the fill rect for drawThumb.
     */
    private fun drawProgress(canvas: Canvas, rectF: RectF) {
        paint.color = progressColor
        rectF.set(trackRect)
        // Half a thumb is added so the fill ends under the thumb centre, for example with
        // trackLength 400, thumbSize 40 and progress 50 of 0–100: 0.5 * 400 + 20 = 220 from the
        // start edge.
        val offset = (progress - min) / numSize * trackLength + thumbSize / 2f
        when {
            isHorizontal() -> {
                if (layoutDirection) {
                    rectF.left = rectF.right - offset
                } else {
                    rectF.right = offset + rectF.left
                }
            }
            else -> {
                rectF.top = rectF.bottom - offset
            }
        }
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint)
    }

    /**
     * The thumb square is centred on the moving edge of the fill rect: its right edge in LTR, its
     * left edge in RTL, its top when vertical; the result is left in rectF for the label.
     */
    private fun drawThumb(canvas: Canvas, rectF: RectF) {
        when {
            isHorizontal() -> {
                if (layoutDirection) {
                    rectF.left -= thumbSize / 2f
                    rectF.top = rectF.centerY() - thumbSize / 2f
                    rectF.right = rectF.left + thumbSize
                    rectF.bottom = rectF.top + thumbSize
                } else {
                    rectF.left = rectF.right - thumbSize / 2f
                    rectF.top = rectF.centerY() - thumbSize / 2f
                    rectF.right = rectF.left + thumbSize
                    rectF.bottom = rectF.top + thumbSize
                }
            }
            else -> {
                rectF.left = (rectF.left + rectF.right) / 2f - thumbSize / 2
                rectF.top -= thumbSize / 2f
                rectF.right = rectF.left + thumbSize
                rectF.bottom = rectF.top + thumbSize
            }
        }
        // The bitmap is scaled into the thumb rect, whatever its intrinsic size.
        mThumbBitmap?.let {
            canvas.drawBitmap(it, null, rectF, paint)
        }
    }

    /**
     * Progress is a Float, so the division by the coefficient is a float division truncated
     * afterwards, for example 57 / 10 gives 5.
     */
    private fun drawValueText(canvas: Canvas, rectF: RectF) {
        // 提示信息
        val showText = (progress / progressTipCoefficient).toInt()

        // 提示信息 Bar 矩形，在 Thumb 之上，稍大于 Thumb
        val y: Float
        // Horizontal labels go in a box 1.5 thumbs tall just above the thumb. Vertical labels go
        // to the right of the thumb in RTL and in a box two thumbs wide to its left in LTR.
        val xOffset: Float = when {
            isHorizontal() -> {
                rectF.offset(0f, -thumbSize * 1.5f)
                rectF.bottom = rectF.top + thumbSize * 1.5f
                y = rectF.centerY()
                rectF.centerX()
            }
            else -> {
                if (layoutDirection) {
                    y = rectF.centerY()
                    rectF.right + textPaint.measureText(showText.toString()) / 2f + 8
                } else {
                    rectF.offset(-thumbSize * 2f + 8, 0f)
                    rectF.right = rectF.left + thumbSize * 2f
                    y = rectF.centerY()
                    rectF.centerX()
                }
            }
        }
        val fontMetrics = textPaint.fontMetrics
        // Centres the font's top-to-bottom box on y, for example top -12 and bottom 3 give y + 7.5
        // - 3 = y + 4.5.
        val baseLine = y + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom
        // When set, the callback maps the shown value to the number drawn, and the raw value is
        // drawn otherwise.
        callBackShowTips?.let {
            canvas.drawText(it.invoke(showText).toString(), xOffset, baseLine, textPaint)
        } ?: kotlin.run {
            canvas.drawText(showText.toString(), xOffset, baseLine, textPaint)
        }

    }

    // region Measure ↓↓↓
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The thinner side is raised to at least three thumb sizes, so that side only ever grows
        // from the parent's measure.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val scaleSize =
            minSize

        if (measuredWidth > measuredHeight) {
            if (scaleSize > measuredHeight) {
                setMeasuredDimension(measuredWidth, scaleSize)
            }
        } else {
            if (scaleSize > measuredWidth) {
                setMeasuredDimension(scaleSize, measuredHeight)
            }
        }
    }

    /**
     * A RectF is built on each frame, and the draw steps below mutate it in turn.
     */
    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // The horizontal start rect is a band thumbSize tall above the bottom padding, and the
        // vertical one is a column at the start or end edge.
        val rectF = when {
            isHorizontal() -> {
                RectF(
                    paddingStartCompat.toFloat(),
                    height - paddingBottom.toFloat() - thumbSize,
                    width.toFloat() - paddingEndCompat,
                    height - paddingBottom.toFloat()
                )

            }
            else -> {
                val left = if (layoutDirection) {
                    paddingStartCompat.toFloat()
                } else {
                    width - thumbSize.toFloat() - paddingEndCompat
                }
                RectF(
                    left,
                    paddingTop.toFloat(),
                    width.toFloat() - paddingEndCompat,
                    height - paddingBottom.toFloat()
                )
            }
        }
        // This order is required: drawTitles sets trackLength and the track bounds, drawTrack
        // saves trackRect, drawProgress reads it, drawThumb follows the fill edge and
        // drawValueText follows the thumb.
        drawTitles(canvas, rectF)
        drawTrack(canvas, rectF)
        drawDot(canvas, rectF)
        drawProgress(canvas, rectF)
        drawThumb(canvas, rectF)
        drawValueText(canvas, rectF)
    }

    /**
     * Every event is consumed and causes a redraw, even a null one.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event?.let {
            handleTouch(it)
        }
        invalidate()
        return true
    }

    fun getMTitle(): String {
        return title
    }

    /**
     * Unlike setTitle, no invalidate is called here, so the change shows at the next redraw.
     */
    fun setMTitle(title: String) {
        this.title = title
    }

    fun getMax(): Float {
        return max
    }

    fun getMin(): Float {
        return min
    }

    /**
     * Progress is not clamped here, so a value above the new max is still drawn until the next
     * touch.
     */
    fun setMax(max: Int) {
        this.max = max.toFloat()
        invalidate()
    }

    fun getProgress(): Int {
        return this.progress.toInt()
    }

    /**
     * The value is not clamped to [min, max].
     */
    fun setProgress(progress: Int) {
        this.progress = progress.toFloat()
        invalidate()
    }

    fun setProgressChangeListener(onMobileLiveProgressChangeListener: OnProgressChangeListener) {
        this.progressListener = onMobileLiveProgressChangeListener
    }

    fun setProgressColor(buiPrimaryColor: Int) {
        this.progressColor = buiPrimaryColor
        invalidate()
    }

    /**
     * Used as the divisor in drawValueText, and no redraw is triggered.
     */
    fun setProgressTipCoefficient(coefficient: Int) {

        this.progressTipCoefficient = coefficient
    }

    fun getRightTitle(): String {
        return rightTitle
    }

    fun setRightTitle(rightTitle: String) {
        this.rightTitle = rightTitle
    }

    fun setSubTile(title: String) {
        rightTitle = title
        invalidate()
    }

    fun setTitle(title: String) {
        this.title = title
        invalidate()
    }

    /**
     * updateProgress, drawDot and drawProgress all divide by max - min, so the two values are
     * expected to differ.
     */
    fun setMaxAndMin(max: Int, min: Int) {
        this.max = max.toFloat()
        this.min = min.toFloat()
        LogWrapper.info("BeautyEffectViewPageDialogFragment", "[setMaxAndMin] max=${this.max} , min=${this.min}")
        invalidate()
    }

    /**
     * Treats y as the vertical centre of the text rather than its baseline, using the same metrics
     * formula as drawValueText.
     */
    private fun drawText(canvas: Canvas, text: String, x: Float, y: Float) {
        val fontMetrics = textPaint.fontMetrics
        val top = fontMetrics.top
        val bottom = fontMetrics.bottom

        val textY = y + (bottom - top) / 2 - bottom

        canvas.drawText(text, x, textY, textPaint)
    }

    // endregion

    private fun drawTitles(canvas: Canvas, rectF: RectF) {
        when {
            isHorizontal() -> {

                // In RTL the two titles swap sides, so title sits at the right end.
                val leftStr = if (layoutDirection) rightTitle else title
                val rightStr = if (layoutDirection) title else rightTitle

                val textWidth = textPaint.measureText(leftStr)

                // The left title is centred in its own width after the start padding, and the
                // track begins one gap after it, even when the string is empty.
                val x = textWidth / 2f + paddingStartCompat
                rectF.left = paddingStartCompat + textWidth + gap
                rectF.right = width.toFloat() - paddingEndCompat
                val centerY = rectF.centerY()
                drawText(canvas, leftStr, x, centerY)
                // A non-empty right title pulls the track end in by its width plus gap.
                if (rightStr.isNotEmpty()) {
                    val rightTextWidth = textPaint.measureText(rightStr)
                    rectF.right =
                        width.toFloat() - paddingEndCompat - rightTextWidth - gap
                    val rightX = width.toFloat() - paddingEndCompat - rightTextWidth / 2f
                    drawText(canvas, rightStr, rightX, centerY)
                }
                // The thumb needs half its size free at each end, so the travel is one thumbSize
                // shorter than the track.
                trackLength = rectF.width() - thumbSize
            }
            else -> {

                // Fixed pixel offset added to every stacked title character.
                val heightOffSet = 15
                textBounds.setEmpty()

                // 主标题
                var startY = rectF.top
                // The title is drawn one character per row down from the top, and each row starts
                // half a glyph height below the previous centre.
                title.toCharArray().forEachIndexed { index, char ->
                    val charText = char.toString().apply {
                        textPaint.getTextBounds(this, 0, this.length, textBounds)
                    }

                    val cx = rectF.centerX()
                    val cy = textBounds.centerY() + startY + charSpacing * 2 + heightOffSet


                    drawText(canvas, charText, cx, cy)

                    startY = textBounds.height() / 2f + cy
                }
                // The track starts one gap below the last title character.
                rectF.top = startY + gap
                rectF.bottom = height.toFloat() - paddingBottom

                // 子标题
                if (rightTitle.isNotEmpty()) {
                    // Subtitle characters are stacked from near the bottom, each row charSpacing
                    // plus its glyph height below the previous one.
                    var subTitleStartY = rectF.bottom
                    val spaceHeight = -25
                    rightTitle.toCharArray().forEachIndexed { index, char ->
                        val rect = Rect()
                        char.toString().apply {
                            textPaint.getTextBounds(this, 0, this.length, rect)
                        }

                        val cx = rectF.centerX()
                        val cy =
                            subTitleStartY + spaceHeight + rect.centerY() + charSpacing * index + rect.height() * index
                        drawText(canvas, char.toString(), cx, cy)
                    }
                    // The space taken off the track uses textBounds from the last title character,
                    // times the subtitle length, plus gap.
                    rectF.bottom =
                        rectF.bottom - textBounds.height() * rightTitle.toCharArray().size - gap
                }
                // The vertical travel is likewise the track height minus one thumbSize.
                trackLength = rectF.height() - thumbSize
            }
        }
    }
}

private fun Drawable.toBitmap(): Bitmap {
    return this.drawableToBitmap()
}

/**
 * The bitmap takes the drawable's intrinsic size, with ARGB_8888 unless the drawable is opaque,
 * which gets RGB_565; the drawable's bounds are reset to that size before drawing.
 */
private fun Drawable.drawableToBitmap(): Bitmap {
    val width: Int = intrinsicWidth
    val height: Int = intrinsicHeight
    val bitmap: Bitmap = Bitmap.createBitmap(
        width, height,
        if (opacity != PixelFormat.OPAQUE) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565
    )
    val canvas = Canvas(bitmap)
    this.setBounds(0, 0, width, height)
    this.draw(canvas)
    return bitmap
}

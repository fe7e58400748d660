/*
 * Draws a progress indicator as a stroked outline, either a circle or a rounded rectangle, inside
 * a React view group. The full outline is built once into path. Progress is shown with a
 * DashPathEffect whose single dash covers progress/maxProgress of the measured path length, and
 * phase chooses where along the outline that dash begins. An optional SweepGradient, rotated about
 * the centre by colorRotate, colours the stroke, and an optional background paint draws the whole
 * outline underneath it. The setters only store values: onSizeChanged and refresh rebuild the
 * path, while animateProgress only swaps the dash effect frame by frame.
 */
package com.yy.mobile.reactnativeyyui.progressbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient

import com.facebook.react.bridge.ReadableArray
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.views.view.ReactViewGroup
import com.google.gson.Gson
import com.yy.mobile.reactnative.utils.RLog

import kotlin.math.atan

class PathProgressBar(context: Context?) : ReactViewGroup(context) {

    companion object {
        private const val TAG: String = "PathProgressBar"
        const val START_TOP = 0 // 顶部矩形起始位置
        const val START_RIGHT = 1 // 右边矩形起始位置
        const val START_BOTTOM = 2 // 底部矩形起始位置
        const val START_LEFT = 3 // 左边矩形起始位置
        const val START_QUARTER_TOP = 4 // 圆形直角矩形起始位置（与顶部对称）
        const val START_QUARTER_BOTTOM = 5 // 圆形直角矩形起始位置

        private const val MODE_ROUND_RECT = 0 // 圆角
        private const val MODE_CIRCLE = 1 // 普通圆形
    }

    /**
     * Reassigned by updateMode from the measured size and radii, so a mode set by
     * setCircleDirection or setRoundRectStyle lasts only until the next size change or radii
     * update.
     */
    private var mode = MODE_ROUND_RECT // 1 代表圆形模式，0 代表圆角模式

    private var colorStart: Int = Color.RED
    private var colorEnd: Int = Color.GREEN
    private var colors: IntArray = IntArray(0) // 颜色列表（可以封装成渐变色数据）
    private var locations: FloatArray = FloatArray(0) // 颜色显示位置列表 Optional
    private var borderRadii: FloatArray = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f) // 四个Corner: LT, RT, RB, LB / x,y

    private var processPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG) // 画进度的画笔
    private var processSize: Float = 30f // 进度画笔的宽度
    private var maxProgress = 100 // 最大进度
    private var progress = 0 // 进度百分比
    private var direction = Path.Direction.CW // Path枚举的方向
    private var startPos = START_TOP // 起始绘制位置
    /**
     * Offset into the dash pattern. rebuildPath recomputes it from startPos and direction for the
     * start positions its helpers handle, replacing any value from setPhase.
     */
    private var phase = 0f
    /**
     * Added to phase when the dash effect is built and never recomputed, so it shifts the start
     * point whatever startPos is.
     */
    private var phaseOffset = 0f
    /**
     * Degrees by which the sweep gradient is rotated about the view centre; it is recomputed
     * together with phase.
     */
    private var colorRotate = 0f
    private var corners = 45f // 圆角半径
    private var pathLength = 0f // Path长度
    private var path: Path = Path() // 路径

    /**
     * Stays null until setBgColor is called; while it is null no background outline is drawn.
     */
    private var bgPaint: Paint? = null // 背景画笔

    fun getProcess(): Int {
        return progress
    }

    /**
     * Only the x radius of each corner (indices 0, 2, 4, 6) is compared. Circle mode needs a
     * square measured size, four equal radii and a radius of at least half the width minus 0.1. A
     * 200 by 200 view with all radii 100 gives 100 >= 99.9 and so MODE_CIRCLE, while radius 90
     * stays MODE_ROUND_RECT. Before the first measure the size is 0, so the result is round rect.
     */
    private fun updateMode() {
        var topLeft = 0f
        var topRight = 0f
        var bottomRight = 0f
        var bottomLeft = 0f
        borderRadii.forEachIndexed { index, fl ->
            when (index) {
                0 -> topLeft = fl
                2 -> topRight = fl
                4 -> bottomRight = fl
                6 -> bottomLeft = fl
            }
        }
        mode = if (measuredWidth > 0 && measuredHeight > 0 && topLeft == topRight
                && bottomLeft == bottomRight && topLeft == bottomLeft
                && measuredWidth == measuredHeight
                && topLeft >= measuredWidth / 2 - 0.1f
        ) MODE_CIRCLE else MODE_ROUND_RECT
        RLog.info(TAG, "mode: $mode, measuredWidth: $measuredWidth, topLeft: $topLeft")
    }

    private fun initPaint() {
        // With the stroke style the outline itself is the drawn area, and the dash effect then
        // trims it.
        processPaint.style = Paint.Style.STROKE
        processPaint.strokeWidth = processSize
        setBorderRadius(90f)
    }

    init {
        // A view group marked will-not-draw can have draw skipped, and then the overridden draw
        // would never paint the outline.
        setWillNotDraw(false)
        initPaint()
    }

    private fun updateDashEffect(progress: Int) {
        // A dash of the filled length followed by a gap of the remainder. With pathLength 400, progress
        // 25 and maxProgress 100, this gives [100, 300].
        val intervals = floatArrayOf(
                pathLength * progress / maxProgress.toFloat(),
                pathLength - pathLength * progress / maxProgress.toFloat())
        RLog.info(TAG, "update: ${Gson().toJson(intervals)}, phase: $phase")
        // phase plus phaseOffset is the offset into the dash pattern, which moves where along the
        // path the filled dash starts.
        val pathEffectProcess = DashPathEffect(intervals, phase + phaseOffset)
        processPaint.pathEffect = pathEffectProcess
    }

    /**
     * Circle phases are fractions of the circumference len. For len 400, START_TOP gives 200 with
     * a -180 gradient rotation, START_QUARTER_TOP gives 100 and START_QUARTER_BOTTOM gives 300,
     * and counterclockwise negates the phase. START_RIGHT, START_LEFT and unknown values return
     * early, which leaves phase and colorRotate as they were and skips the negation.
     */
    private fun updatePhaseForStart(len: Float, direct: Path.Direction) {
        when (startPos) {
            START_TOP -> {
                phase = len / 2
                colorRotate = -180f
            }
            START_BOTTOM -> {
                phase = 0f
                colorRotate = 0f
            }
            START_QUARTER_TOP -> {
                phase = len / 4
                colorRotate = -90f
            }
            START_QUARTER_BOTTOM -> {
                phase = 3 * len / 4
                colorRotate = 90f
            }
            else -> return
        }
        if (direct == Path.Direction.CCW) {
            phase = -phase
        }
    }

    /**
     * Phase offsets here are negative sums of whole side lengths of the inset rect, and the
     * gradient rotation uses the diagonal angle atan(height / width). For a 300 by 100 rect the
     * angle is about 18.4 degrees, so clockwise START_TOP gives phase -100 with colorRotate about
     * 198.4, and START_LEFT gives -500. Start values other than the four sides leave both fields
     * unchanged.
     */
    private fun updateRectPhase(rect: RectF, direct: Path.Direction) {
        val angle = Math.toDegrees(atan((rect.height() / rect.width()).toDouble())).toFloat()
        RLog.info(TAG, "updateRectDirection, $angle, height: ${rect.height()}, width: ${rect.width()}")
        if (direct == Path.Direction.CW) {
            when (startPos) {
                START_TOP -> {
                    phase = -rect.height()
                    colorRotate = 180f + angle
                }
                START_RIGHT -> {
                    phase = 0f
                    colorRotate = 180f - angle
                }
                START_BOTTOM -> {
                    phase = -(rect.height() + rect.width())
                    colorRotate = 360f - angle
                }
                START_LEFT -> {
                    phase = -(rect.height() * 2 + rect.width())
                    colorRotate = angle
                }
            }
        } else { // countercloackwise
            // Compared with the clockwise branch, the top/right phases and the bottom/left phases
            // are swapped, while the gradient rotations stay the same.
            when (startPos) {
                START_TOP -> {
                    phase = 0f
                    colorRotate = 180f + angle
                }
                START_RIGHT -> {
                    phase = -rect.height()
                    colorRotate = 180f - angle
                }
                START_BOTTOM -> {
                    phase = -(rect.height() * 2 + rect.width())
                    colorRotate = 360f - angle
                }
                START_LEFT -> {
                    phase = -(rect.height() + rect.width())
                    colorRotate = angle
                }
            }
        }
    }

    // 绘制背景的path, gradient, processPaint, 更新phase, 构建进度的dashPathEffect
    private fun rebuildPath() {
        // Clearing first means addRoundRect or addCircle never appends a second contour, which
        // would also double pathLength.
        path.reset()
        val centerX = measuredWidth.toFloat() / 2
        val centerY = measuredHeight.toFloat() / 2
        // The stroke is centred on the path, so insetting by half its width keeps the whole stroke
        // inside the measured bounds; with a 30 stroke on a 200 wide view the rect spans 15 to
        // 185.
        val gap = processPaint.strokeWidth / 2
        when (mode) {
            MODE_ROUND_RECT -> {
                val rect = RectF(
                        gap,
                        gap,
                        measuredWidth.toFloat() - gap,
                        measuredHeight.toFloat() - gap)

                // addRoundRect needs at least eight radii, so a shorter borderRadii is padded with
                // zeros. Each radius is reduced by gap and floored at 0, so with gap 15 a 20
                // radius becomes 5 and a 10 radius becomes 0.
                val radii = FloatArray(maxOf(8, borderRadii.size))
                borderRadii.forEachIndexed { index, fl ->
                    radii[index] = (fl - gap).coerceAtLeast(0f)
                }

                path.addRoundRect(rect, radii, direction)
                val pathMeasure = PathMeasure(path, false)
                pathLength = pathMeasure.length //必须在添加路径的后面调用
                updateRectPhase(rect, direction)
            }
            MODE_CIRCLE -> {
                // The smaller half-dimension keeps the circle inside a non-square view, which
                // setCircleDirection allows; the radius is then inset by gap like the rect.
                val roundR = if (centerX < centerY) centerX else centerY
                path.addCircle(centerX, centerY, roundR - gap, direction)
                val pathMeasure = PathMeasure(path, false)
                pathLength = pathMeasure.length //必须在添加路径的后面调用
                updatePhaseForStart(pathLength, direction)
            }
        }
        // With no colors the shader is left as it was, and draw paints nothing.
        if (colors.isNotEmpty()) {
            val gradient: Shader
            val matrix = Matrix()
            matrix.setRotate(colorRotate, centerX, centerY) //角度增量的旋转可以通过matrix修改实现
            // Null locations let SweepGradient spread the colors evenly; non-empty locations must
            // match colors in length.
            gradient = SweepGradient(centerX, centerY, colors, if (locations.isNotEmpty()) locations else null)
            gradient.setLocalMatrix(matrix)
            processPaint.shader = gradient
        }

        // Applied last because the dash depends on the new pathLength and phase.
        updateDashEffect(progress)
    }

    /**
     * 更新颜色渐变会重建path
     */
    fun refresh() {
        // Keeps the dash within the path: progress 120 with maxProgress 100 becomes 100.
        if (progress > maxProgress) {
            progress = maxProgress
        }

        // 重新构建Path
        rebuildPath()
        invalidate()
    }

    /**
     * Stores values without rebuilding. The new outline appears after refresh or a size change,
     * and updateMode can replace the mode set here.
     */
    fun setCircleDirection(direct: Path.Direction, start: Int) {
        direction = direct
        startPos = start
        mode = MODE_CIRCLE
    }

    fun setProcessColors(colorStart: Int, colorEnd: Int) {
        this.colorStart = colorStart
        this.colorEnd = colorEnd
    }

    /**
     * Like setCircleDirection, this only stores values; nothing changes on screen until
     * rebuildPath runs.
     */
    fun setRoundRectStyle(direct: Path.Direction, corners: Float, start: Int) {
        this.direction = direct
        this.corners = corners
        startPos = start
        mode = MODE_ROUND_RECT
    }

    /**
     * The old progress is captured before the new one is stored so the animation can run from it;
     * the clamping matches refresh. Only the dash effect changes here, using the pathLength and
     * phase from the last rebuild, so the path itself is not rebuilt.
     */
    fun animateProgress(prog: Int, animated: Boolean) {
        val fromProgress = progress
        setProgress(prog)
        if (progress > maxProgress) {
            progress = maxProgress
        }

        if (animated) {
            val animProgress = ValueAnimator.ofInt(fromProgress, progress)
            animProgress.duration = 500
            // Each update applies the interpolated integer progress without touching the stored
            // progress field.
            animProgress.addUpdateListener {
                RLog.info(TAG, "addUpdateListener: ${it.animatedValue}")
                updateDashEffect(it.animatedValue as Int)
                invalidate()
            }
            animProgress.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    RLog.info(TAG, "updateProgress --> onAnimationEnd")
                    // Reapplies the stored final progress so the last frame shows exactly that
                    // value.
                    updateDashEffect(progress)
                    invalidate()
                }

                // The default two-argument variant forwards to the one-argument one, so keeping
                // the super call lets the handler above run.
                override fun onAnimationEnd(animation: Animator, isReverse: Boolean) {
                    super.onAnimationEnd(animation, isReverse)
                    RLog.info(TAG, "updateProgress --> onAnimationEnd, isReverse: $isReverse")
                }
            })
            animProgress.start()
        } else {
            updateDashEffect(progress)
            invalidate()
        }
    }

    /**
     * super draws the background and children first. The background outline then goes under the
     * progress stroke, and with no colors neither is drawn.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        if (colors.isNotEmpty()) {
            bgPaint?.apply {
                canvas.drawPath(path, this)
            }
            canvas.drawPath(path, processPaint)
        }
    }

    /**
     * Both steps read the measured size, so mode and path are recomputed whenever the size
     * changes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        RLog.info(TAG, "onSizeChanged, w: $w, h: $h")
        updateMode()
        rebuildPath()
    }

    /**
     * The stroke width changes at once, but gap and the inset path update only at the next
     * rebuild.
     */
    fun setProcessSize(size: Float) {
        processSize = size
        processPaint.strokeWidth = processSize

        bgPaint?.strokeWidth = processSize
        invalidate()
    }

    /**
     * Clears the gradient to give a solid stroke, but a later rebuildPath installs a new
     * SweepGradient whenever colors is non-empty.
     */
    fun setProcessColor(color: Int) {
        processPaint.color = color
        processPaint.shader = null
        colorStart = 0 // 注意：下次需要恢复来重设渐变色要自定义
        colorEnd = 0
    }

    /**
     * The background paint is created once and reused; the size setters keep its stroke width in
     * step with processPaint.
     */
    fun setBgColor(bgColor: Int) {
        bgPaint = bgPaint ?: Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
        }
        bgPaint?.strokeWidth = processSize
        bgPaint?.color = bgColor
    }

    fun setMaxProgress(num: Int) {
        maxProgress = num
    }

    fun setProgress(progress: Int) {
        this.progress = progress
    }

    fun setStartPos(startPos: Int) {
        this.startPos = startPos
    }

    fun setPhase(phase: Float) {
        this.phase = phase
    }

    fun setPhaseOffset(phaseOffset: Float) {
        this.phaseOffset = phaseOffset
    }

    fun setColorRotate(colorRotate: Float) {
        this.colorRotate = colorRotate
    }

    /**
     * Copied into a new array of packed ints; an empty array turns drawing off in draw.
     */
    fun setColors(colors: ReadableArray) {
        val arrayColors = IntArray(colors.size())
        for (i in 0 until colors.size()) {
            arrayColors[i] = colors.getInt(i)
        }
        this.colors = arrayColors
    }

    /**
     * Converted from doubles to floats; each value is the position of the color at the same index.
     */
    fun setLocations(locations: ReadableArray) {
        val arrayLocations = FloatArray(locations.size())
        for (i in 0 until locations.size()) {
            arrayLocations[i] = locations.getDouble(i).toFloat()
        }
        this.locations = arrayLocations
    }

    /**
     * Values arrive in dip and are stored in pixels, then the mode is re-evaluated. Before the
     * first measure this yields round rect mode.
     */
    fun setBorderRadii(borderRadii: ReadableArray) {
        val arrayColors = FloatArray(borderRadii.size())
        for (i in 0 until borderRadii.size()) {
            arrayColors[i] = PixelUtil.toPixelFromDIP(borderRadii.getDouble(i).toFloat())
        }
        this.borderRadii = arrayColors
        updateMode()
    }

    /**
     * Takes dip, like setBorderRadii; the path inset follows at the next rebuild.
     */
    fun setBorderWidth(borderWidth: Float) {
        processSize = PixelUtil.toPixelFromDIP(borderWidth)
        processPaint.strokeWidth = processSize
        bgPaint?.strokeWidth = processSize
    }

    /**
     * 0 maps to clockwise, and any other value, including negatives, maps to counterclockwise.
     */
    fun setDirection(direction: Int) {
        this.direction = when (direction) {
            0 -> Path.Direction.CW
            else -> Path.Direction.CCW
        }
    }
}

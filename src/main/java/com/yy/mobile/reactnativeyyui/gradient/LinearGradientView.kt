/*
 * Fills a React Native view group with a linear gradient clipped to a rounded rectangle, drawn
 * beneath its children. Prop setters store parameters and call drawGradient, which turns them into
 * pixel coordinates and sets a LinearGradient as the shader of a private paint. setBorderRadii and
 * onSizeChanged also rebuild the rounded-rectangle path. draw fills that path, or the whole canvas
 * while no path exists, before the normal view drawing. Every point is a fraction of viewSize, so
 * coordinates stay at the origin until the first size change.
 */
package com.yy.mobile.reactnativeyyui.gradient

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.PixelUtil
import com.facebook.react.views.view.ReactViewGroup
import com.yy.mobile.reactnative.utils.RLog
import kotlin.math.PI
import kotlin.math.tan

class LinearGradientView(context: Context?): ReactViewGroup(context) {

    companion object {
        private const val TAG = "LinearGradientManager"

        /**
         * Returns the offset from the center to one gradient end, with y pointing up, by the same
         * steps as GradientUtils.computeGradientVector.
         */
        private fun computeGradientVector(angleArg: Float, size: IntArray): FloatArray {
            var angle = angleArg.rem(360)
            if (angle < 0) {
                angle += 360
            }
            // Multiples of 90 skip the slope math, since tan is zero or unbounded there and -1 /
            // slope would not give a usable line.
            if (angle % 90 == 0.0f) {
                return getEdgePoint(angle, size)
            }

            val x = angle * PI / 180f
            val slope = tan(x).toFloat()
            val invSlope: Float = -1 / slope

            val corner = getCornerPoint(angle, size)
            val offsetX = (corner[1] - invSlope * corner[0]) / (slope - invSlope)

            val endY = slope * offsetX
            return floatArrayOf(offsetX, endY)
        }

        /**
         * For the four axis angles the vector reaches half the width or height: 0 gives (-w/2, 0)
         * and 90 gives (0, -h/2), with 180 and 270 their mirrors.
         */
        private fun getEdgePoint(angle: Float, size: IntArray): FloatArray {
            val halfWidth = size[0] / 2.0f
            val halfHeight = size[1] / 2.0f

            if (angle == 0.0f) { // right
                return floatArrayOf(-halfWidth, 0f)
            }
            if (angle == 90.0f) { // top
                return floatArrayOf(0f, -halfHeight)
            }
            if (angle == 180.0f) { // left
                return floatArrayOf(halfWidth, 0f)
            }
            // bottom
            return floatArrayOf(0f, halfHeight)
        }

        /**
         * Chooses, by the angle's quadrant, the corner the perpendicular through the gradient end
         * must touch; the signs flip once every 90 degrees.
         */
        private fun getCornerPoint(angle: Float, size: IntArray): FloatArray {
            val halfWidth = size[0] / 2.0f
            val halfHeight = size[1] / 2.0f

            if (angle < 90) { // RT
                return floatArrayOf(-halfWidth, -halfHeight)
            }
            if (angle < 180) { // LT
                return floatArrayOf(halfWidth, -halfHeight)
            }
            if (angle < 270) { // LB
                return floatArrayOf(halfWidth, halfHeight)
            }
            // RB
            return floatArrayOf(-halfWidth, halfHeight)
        }
    }

    init {
        // A ViewGroup is marked will-not-draw by default, and then only its children are
        // dispatched; clearing the flag makes the overridden draw run.
        setWillNotDraw(false)
    }

    /**
     * Anti-aliasing smooths the curved edges of the rounded path.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var viewSize = intArrayOf(0, 0)

    /**
     * Four x/y radius pairs in the order Path.addRoundRect reads them: top-left, top-right,
     * bottom-right, bottom-left; all zero gives square corners.
     */
    private var borderRadii = floatArrayOf(
        0f,0f,
        0f,0f,
        0f,0f,
        0f,0f,
    )
    /**
     * Starts null, so drawGradient returns without building a shader until setColors runs.
     */
    private var colors: IntArray? = null
    private var locations: FloatArray? = null

    private var startPosition = floatArrayOf(0f, 0f)
    private var endPosition = floatArrayOf(0f, 1f)

    private var useAngle: Boolean = false
    private var angle: Float = 45f
    private var angleCenter = floatArrayOf(0.5f, 0.5f)

    private var gradient: LinearGradient? = null
    private var path: Path? = null
    private var bounds: RectF? = null

    private fun updatePath() {
        // path and bounds are allocated together on first use and reused afterwards, so one null
        // check covers both.
        if (path == null) {
            path = Path()
            bounds = RectF()
        }
        // reset drops the previous contour; without it each size or radius change would add
        // another rectangle to the same path.
        path?.reset()
        bounds?.set(0f, 0f, viewSize[0].toFloat(), viewSize[1].toFloat())
        bounds?.let {
            path?.addRoundRect(it, borderRadii, Path.Direction.CW)
        }
    }

    private fun drawGradient() {
        RLog.info(TAG, "drawGradient, $colors, $locations")
        // Missing colors, or a locations count that differs from the colors count, leave the
        // previous shader in place.
        if (colors == null || locations != null && colors!!.size != locations!!.size) {
            return
        }
        var start: FloatArray
        var end: FloatArray

        if (useAngle) {
            // For a 200x100 view with angle 0, angleArg is 90, the vector is (0, -50) and the
            // center (100, 50), so start is (100, 100) and end (100, 0): bottom to top.
            val angleArg: Float = 90 - angle
            val vector: FloatArray = computeGradientVector(angleArg, viewSize)
            val gradientCenter: FloatArray = floatArrayOf(
                angleCenter[0] * viewSize[0], angleCenter[1] * viewSize[1]
            )

            // Subtracting the y part for start turns the vector's upward y into screen y, which
            // grows downward; end mirrors start about the center.
            start = floatArrayOf(gradientCenter[0] + vector[0], gradientCenter[1] - vector[1])
            end = floatArrayOf(gradientCenter[0] - vector[0], gradientCenter[1] + vector[1])
        } else {
            start = floatArrayOf(startPosition[0] * viewSize[0], startPosition[1] * viewSize[1])
            end = floatArrayOf(endPosition[0] * viewSize[0], endPosition[1] * viewSize[1])
        }

        gradient = LinearGradient(
            start[0], start[1], // 起始坐标
            end[0], end[1],   // 结束坐标
            colors?: return,        // 颜色数组
            locations, // 颜色分布
            Shader.TileMode.CLAMP
        )

        paint.shader = gradient

        invalidate()
    }

    /**
     * The gradient is painted first, so everything super.draw paints, children included, appears
     * on top of it.
     */
    override fun draw(canvas: Canvas) {
        val localPath = path
        if (localPath == null) {
            canvas.drawPaint(paint)
        } else {
            canvas.drawPath(localPath, paint)
        }
        super.draw(canvas)
    }

    /**
     * The size is stored before the other steps because both updatePath and drawGradient read
     * viewSize.
     */
    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        RLog.info(TAG, "onSizeChanged: $w, $h")
        viewSize = intArrayOf(w, h)
        updatePath()
        drawGradient()
    }

    fun setAngle(angle: Float) {
        this.angle = angle
        drawGradient()
    }

    fun setAngleCenter(angleArray: ReadableMap) {
        // Both keys are required; otherwise the error is logged and the old center is kept.
        if (!angleArray.hasKey("x") || !angleArray.hasKey("y")) {
            RLog.error(TAG, "setAngleCenter with error key")
            return
        }
        val x = angleArray.getDouble("x").toFloat()
        val y = angleArray.getDouble("y").toFloat()

        this.angleCenter = floatArrayOf(x, y)
        drawGradient()
    }

    fun setBorderRadii(borderRadii: ReadableArray) {
        // Each radius is converted from dp to pixels because Path works in pixels; the array takes
        // whatever length JS sends.
        val result = FloatArray(borderRadii.size())
        for (i in result.indices) {
            result[i] = PixelUtil.toPixelFromDIP(borderRadii.getDouble(i).toFloat())
        }
        this.borderRadii = result
        // The path is rebuilt for the new radii, and drawGradient then invalidates so the change
        // is drawn.
        updatePath()
        drawGradient()
    }

    fun setColors(colors: ReadableArray) {
        // Entries are read with getInt, so they must arrive as numeric color values.
        val result = IntArray(colors.size())
        for (i in result.indices) {
            result[i] = colors.getInt(i)
        }

        this.colors = result
        drawGradient()
    }

    fun setEndPosition(endPos: ReadableMap) {
        if (!endPos.hasKey("x") || !endPos.hasKey("y")) {
            RLog.error(TAG, "setEndPosition with error key")
            return
        }
        val x = endPos.getDouble("x").toFloat()
        val y = endPos.getDouble("y").toFloat()

        this.endPosition = floatArrayOf(x, y)
        drawGradient()
    }

    /**
     * Replaces any earlier stops; a gradient is built only while their count equals the colors
     * count.
     */
    fun setLocations(locations: ReadableArray) {
        val result = FloatArray(locations.size())
        for (i in result.indices) {
            result[i] = locations.getDouble(i).toFloat()
        }

        this.locations = result
        drawGradient()
    }

    fun setStartPosition(startPos: ReadableMap) {
        if (!startPos.hasKey("x") || !startPos.hasKey("y")) {
            RLog.error(TAG, "setStartPosition with error key")
            return
        }
        val x = startPos.getDouble("x").toFloat()
        val y = startPos.getDouble("y").toFloat()

        this.startPosition = floatArrayOf(x, y)
        drawGradient()
    }

    fun setUseAngle(useAngle: Boolean) {
        this.useAngle = useAngle
        drawGradient()
    }

}

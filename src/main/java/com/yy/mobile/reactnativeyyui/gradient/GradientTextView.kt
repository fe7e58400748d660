/*
 * Paints the text of an AppCompatTextView with a linear gradient by setting a LinearGradient as
 * the shader of the view's text paint. Each setter stores one gradient parameter and rebuilds the
 * shader at once. onSizeChanged records the pixel size and rebuilds it again, because every point
 * is a fraction scaled by that size. Until the first size change viewSize is zero, so every
 * computed point is the origin. Two modes exist: explicit start and end fractions, or an angle and
 * a center from which GradientUtils derives both ends.
 */
package com.yy.mobile.reactnativeyyui.gradient

import android.content.Context
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Shader
import androidx.appcompat.widget.AppCompatTextView
import com.facebook.react.bridge.ReadableArray
import com.yy.mobile.reactnative.utils.RLog

class GradientTextView(context: Context): AppCompatTextView(context) {

    companion object {
        const val TAG = "GradientTextView"
    }

    /**
     * Default two-color gradient, so a shader is built before setColors runs; setColors replaces
     * the whole array.
     */
    private var colors: IntArray? = intArrayOf(Color.RED, Color.GREEN)
    /**
     * Null lets LinearGradient space the colors evenly; when set, its length must match colors, or
     * drawGradient returns early.
     */
    private var locations: FloatArray? = null

    private var startPosition = floatArrayOf(0f, 0f)
    private var endPosition = floatArrayOf(0f, 1f)

    private var useAngle: Boolean = false
    private var angle: Float = 45f
    private var angleCenter = floatArrayOf(0.5f, 0.5f)

    private var viewSize = intArrayOf(0, 0)

    private var gradient: LinearGradient? = null

    private fun drawGradient() {
        RLog.info(TAG, "drawGradient, $colors, $locations")
        // Stop when there are fewer than two colors, or when locations are given with a different
        // count than colors. LinearGradient rejects both.
        if (colors == null || colors!!.size < 2 || locations != null && colors!!.size != locations!!.size) {
            return
        }
        var start: FloatArray
        var end: FloatArray

        if (useAngle) {
            // Turns the prop angle into the math angle computeGradientVector takes: 90 gives
            // angleArg 0, so a 200x100 view gets vector (-100, 0) about center (100, 50), giving
            // start (0, 50) and end (200, 50), left to right.
            val angleArg: Float = 90 - angle
            val vector: FloatArray = GradientUtils.computeGradientVector(angleArg, viewSize)
            val gradientCenter: FloatArray = floatArrayOf(
                angleCenter[0] * viewSize[0], angleCenter[1] * viewSize[1]
            )

            // The y part is subtracted for start and added for end because the vector's y points
            // up while screen y grows downward; the two ends mirror each other about the center.
            start = floatArrayOf(gradientCenter[0] + vector[0], gradientCenter[1] - vector[1])
            end = floatArrayOf(gradientCenter[0] - vector[0], gradientCenter[1] + vector[1])
        } else {
            start = floatArrayOf(startPosition[0] * viewSize[0], startPosition[1] * viewSize[1])
            end = floatArrayOf(endPosition[0] * viewSize[0], endPosition[1] * viewSize[1])
        }

        gradient = colors?.let {
            LinearGradient(
                start[0], start[1], // 起始坐标
                end[0], end[1],   // 结束坐标
                it,        // 颜色数组
                locations, // 颜色分布
                Shader.TileMode.CLAMP
            )
        }

        // Once the text paint holds the new shader, invalidate makes the next text draw use it.
        paint?.shader = gradient
        invalidate()
    }

    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        super.onSizeChanged(w, h, oldw, oldh)
        viewSize = intArrayOf(w, h)
        drawGradient()
    }

    fun setAngle(angle: Float) {
        this.angle = angle
        drawGradient()
    }

    fun setAngleCenter(angleArray: ReadableArray) {
        val x = angleArray.getDouble(0).toFloat()
        val y = angleArray.getDouble(1).toFloat()

        this.angleCenter = floatArrayOf(x, y)
        drawGradient()
    }

    fun setColors(colors: ReadableArray) {
        val result = IntArray(colors.size())
        for (i in result.indices) {
            result[i] = colors.getInt(i)
        }

        this.colors = result
        drawGradient()
    }

    fun setEndPosition(endPos: ReadableArray) {
        val x = endPos.getDouble(0).toFloat()
        val y = endPos.getDouble(1).toFloat()

        this.endPosition = floatArrayOf(x, y)
        drawGradient()
    }

    fun setLocations(locations: ReadableArray) {
        val result = FloatArray(locations.size())
        for (i in result.indices) {
            result[i] = locations.getDouble(i).toFloat()
        }

        this.locations = result
        drawGradient()
    }

    fun setStartPosition(startPos: ReadableArray) {
        val x = startPos.getDouble(0).toFloat()
        val y = startPos.getDouble(1).toFloat()

        this.startPosition = floatArrayOf(x, y)
        drawGradient()
    }

    fun setUseAngle(useAngle: Boolean) {
        this.useAngle = useAngle
        drawGradient()
    }

}

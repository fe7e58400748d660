/*
 * Computes, for a gradient angle and a view size, the offset from the view's center to one
 * gradient end, placed so that the line through that end, perpendicular to the gradient, passes
 * through a corner. Angles on an axis take a separate path, because the slope formula breaks down
 * there.
 */
package com.yy.mobile.reactnativeyyui.gradient

import kotlin.math.PI
import kotlin.math.tan

object GradientUtils {

    fun computeGradientVector(angleArg: Float, size: IntArray): FloatArray {
        // rem keeps the sign of the dividend, so -90 stays -90 and the next step turns it into
        // 270, which maps to the bottom edge.
        var angle = angleArg.rem(360)
        if (angle < 0) {
            angle += 360
        }
        if (angle % 90 == 0.0f) {
            return getAxisAlignedPoint(angle, size)
        }

        val x = angle * PI / 180f
        val slope = tan(x).toFloat()
        val invSlope: Float = -1 / slope

        val corner = getCornerPoint(angle, size)
        // x where the line through the origin with the gradient's slope meets the perpendicular
        // through the corner: for 45 degrees on 200x100, corner (-100, -50), slope 1 and invSlope
        // -1 give (-50 - 100) / 2 = -75, so the vector is (-75, -75).
        val offsetX = (corner[1] - invSlope * corner[0]) / (slope - invSlope)

        val endY = slope * offsetX
        return floatArrayOf(offsetX, endY)
    }

    fun getAxisAlignedPoint(angle: Float, size: IntArray): FloatArray {
        val halfWidth = size[0] / 2.0f
        val halfHeight = size[1] / 2.0f

        if (angle == 0f) { // right
            return floatArrayOf(-halfWidth, 0f)
        }
        if (angle == 90f) { // top
            return floatArrayOf(0f, -halfHeight)
        }
        if (angle == 180f) { // left
            return floatArrayOf(halfWidth, 0f)
        }
        // bottom
        return floatArrayOf(0f, halfHeight)
    }

    fun getCornerPoint(angle: Float, size: IntArray): FloatArray {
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

/*
 * Describes a gradient as an integer type, an array of colors and an optional angle.
 */
package tv.athena.live.beauty.ui.business.utils

data class Gradient(
    val gradientType: Int = 0,
    val gradientColors: IntArray,
    val angle: Int? = null
)

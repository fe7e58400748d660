/*
 * Holds a separate radius for each of the four corners, and every one defaults to 0f.
 */
package tv.athena.live.beauty.ui.business.utils

data class CornetRadius(
    val topLeftRadius: Float = 0f,
    val topRightRadius: Float = 0f,
    val bottomLeftRadius: Float = 0f,
    val bottomRightRadius: Float = 0f
)

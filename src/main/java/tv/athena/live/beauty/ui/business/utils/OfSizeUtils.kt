package tv.athena.live.beauty.ui.business.utils

/**
 * Maps points of the camera preview on screen to the engine's capture texture, which the preview shows scaled to
 * fill the view and centred (the parts outside the view are cut off).
 */
object OfSizeUtils {

    /**
     * The capture texture's point under the view's point ([x], [y]): {x, y} in texture pixels.
     */
    fun calculateOfPosition(
        captureWidth: Int,
        captureHeight: Int,
        viewWidth: Int,
        viewHeight: Int,
        x: Int,
        y: Int,
    ): FloatArray {
        val scale = maxOf(viewWidth.toFloat() / captureWidth, viewHeight.toFloat() / captureHeight)
        val offsetX = (captureWidth * scale - viewWidth) / 2
        val offsetY = (captureHeight * scale - viewHeight) / 2
        return floatArrayOf((x + offsetX) / scale, (y + offsetY) / scale)
    }
}

package tv.athena.live.beauty.ui.business.effect

import tv.athena.live.beauty.ui.focus.CameraFocusResumeHelper

/**
 * Hands [onScale] the factors that map a point of the [last] preview onto the [current] one (width and height apart);
 * it is not called while either preview has no size.
 */
fun calculatePreviewScale(
    last: CameraFocusResumeHelper.PreviewInfo,
    current: CameraFocusResumeHelper.PreviewInfo,
    onScale: (scaleX: Float, scaleY: Float) -> Unit,
) {
    val from = last.previewRect
    val to = current.previewRect
    if (from.width() <= 0 || from.height() <= 0 || to.width() <= 0 || to.height() <= 0) return
    onScale(to.width().toFloat() / from.width(), to.height().toFloat() / from.height())
}

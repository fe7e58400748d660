/*
 * Rescales a stored focus point from the previous preview size to the current one and writes the
 * result into the shared ret holder. The caller reads ret after invoking it with the last and
 * current preview info.
 */
package tv.athena.live.beauty.ui.focus

import kotlin.jvm.internal.Ref

internal class FocusPositionCorrector(
        private val lastPosX : Float,
        private val lastPosY : Float,
        private val ret : Ref.ObjectRef<Pair<Float, Float>?>
) :  (
        CameraFocusResumeHelper.PreviewInfo, CameraFocusResumeHelper.PreviewInfo
) -> Unit {
    override fun invoke(
            last: CameraFocusResumeHelper.PreviewInfo,
            cur: CameraFocusResumeHelper.PreviewInfo
    ) {
        val lastPreview = last.f()
        val curPreview = cur.e()
        val curPreviewScreenWidthScaleHeightScale = cur.f().width() to cur.f().height()
        val (curPreviewScreenWidth, screenHeight) = curPreviewScreenWidthScaleHeightScale
        // A zero or negative current height leaves ret untouched.
        if (screenHeight <= 0 || screenHeight <= 0) {
            return
        }

        // When the size is unchanged, ret is not written and the caller keeps its old value.
        if (lastPreview.width() != curPreviewScreenWidth
                || lastPreview.height() != screenHeight
        ) {
            // The point moves proportionally: x 300 on a 600 wide preview gives 0.5, which becomes
            // 540 on a 1080 wide one.
            val lastPosEnlargeX = lastPosX / lastPreview.width()
            val focusX = lastPosEnlargeX * curPreviewScreenWidth
            val lastPosEnlargeY = lastPosY / lastPreview.height()
            val focusY = lastPosEnlargeY * screenHeight

            // Keep the focus box inside the new preview bounds
            val cX = if (curPreview.width() / 2 + focusX > curPreviewScreenWidth) {
                (curPreviewScreenWidth - curPreview.width() / 2).toFloat()
            } else {
                focusX
            }

            // For example, half height 100 with focusY 1000 on height 1080 gives 1100 > 1080, so
            // cY becomes 980.
            val cY = if (curPreview.height() / 2 + focusY > screenHeight) {
                (screenHeight - curPreview.height() / 2).toFloat()
            } else {
                focusY
            }

            ret.element = cX to cY
        }
    }
}

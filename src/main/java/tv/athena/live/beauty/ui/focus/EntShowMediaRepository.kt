/*
 * Wraps the camera API and a CameraFocusResumeHelper so callers can set and read the focus
 * position, the focus and exposure lock, and exposure compensation. The camera API is fetched
 * again on every call and may be null. When it is null, setters change nothing and getters return
 * false or 0f. A setter records the new value in the helper only when the camera call returns 0.
 * The helper's flows, exposed here, then reflect the values that were actually applied. Creating
 * the repository turns on camera mirroring.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.utils.LogWrapper

class EntShowMediaRepository(
    private val componentContext: BeautyComponentContext,
) {
    /**
     * Property initializers run in the order they are declared, so the helper must be created
     * before the three flows below read from it.
     */
    private val focusResumeHelper = CameraFocusResumeHelper(componentContext, this)
    internal val focusLockedFlow = focusResumeHelper.observeFocusLocked()
    internal val exposureFlow = focusResumeHelper.observeResumeLocked()
    internal val focusPositionFlow = focusResumeHelper.observeFocusPosition()

    private fun getCameraApi(): IYLKCameraApi? {
        return componentContext.commonService.getYLKCameraApi()
    }

    /**
     * Returns the camera service's previewState, which getCameraState passes straight to callers.
     */
    private fun getLockedStateFlow(): StateFlow<Boolean> {
        return componentContext.commonService.getCameraService().previewState
    }

    init {
        getCameraApi()?.enableMirror(true)
    }

    fun getCameraState(): StateFlow<Boolean> {
        return getLockedStateFlow()
    }

    fun getExposureFlow(): MutableStateFlow<Boolean> {
        return exposureFlow
    }

    fun getFocusLockedFlow(): MutableStateFlow<Boolean> {
        return focusLockedFlow
    }

    fun getFocusPositionFlow(): MutableStateFlow<Triple<Float, Float, CameraFocusResumeHelper.PreviewInfo>?> {
        return focusPositionFlow
    }

    fun setFocusPosition(x: Float, y: Float, previewInfo: CameraFocusResumeHelper.PreviewInfo?) {
        LogWrapper.info(TAG, "setCameraFocusPositionInPreview x=$x, y=$y, previewInfo=$previewInfo")
        // The position is stored for later only when the helper accepted it and previewInfo is not
        // null.
        if (focusResumeHelper.setCameraFocusPosition(x, y)) {
            previewInfo?.let { focusResumeHelper.updateLastFocusPositionInPreview(Triple(x, y, it)) }
        }
    }

    fun setPreviewRect(previewRect: CameraFocusResumeHelper.PreviewInfo?) {
        focusResumeHelper.setPreviewRect(previewRect)
    }

    fun cancelFocusLock(from: String) {
        LogWrapper.info(TAG, "cancelLockFocus , $from")
        // The camera is unlocked directly, and the helper is told to cancel even when the API is
        // missing and nothing was unlocked.
        getCameraApi()?.setCameraFocusAndExposureModeLocked(false)
        focusResumeHelper.cancelLockFocus(from)
    }

    fun setFocusLocked(value: Boolean) {
        val result = getCameraApi()?.setCameraFocusAndExposureModeLocked(value)
        // A missing API gives null rather than 0, so failed and skipped calls both leave the
        // helper's last value unchanged.
        if (result == 0) {
            focusResumeHelper.updateLastFocusLocked(value)
        }
        LogWrapper.info(TAG, "setCameraFocusAndExposureModeLocked: value=$value, result=$result")
    }

    fun isFocusLocked(): Boolean {
        return getCameraApi()?.isCameraFocusAndExposureModeLocked()?.also {
            LogWrapper.info(TAG, "getCameraFocusAndExposureModeLocked: value=$it")
        } ?: false
    }

    fun setExposureCompensation(value: Float) {
        val result = getCameraApi()?.setCameraExposureCompensation(value)
        if (result == 0) {
            focusResumeHelper.updateLastExposureValue(value)
        }
        LogWrapper.info(TAG, "setCameraExposureCompensation: value=$value, result=$result")
    }

    fun getExposureCompensation(): Float {
        return getCameraApi()?.getCameraExposureCompensation()?.also {
            LogWrapper.info(TAG, "getCameraExposureCompensation: value=$it")
        } ?: 0f
    }

    companion object {
        private const val TAG = "EntShowMediaRepository"
    }
}

/*
 * Camera control contract covering mirroring, facing, switching, focus, exposure, zoom and
 * recovery state. It also takes AbsCameraEventHandler subclasses that receive camera events.
 */
package tv.athena.live.beauty.innovation.adapter.api

interface IYLKCameraApi {
    fun enableMirror(enable: Boolean)
    fun isFrontCamera(): Boolean
    fun switchCamera(): Int
    fun isCameraFocusSupported(): Boolean
    fun setCameraFocusPositionInPreview(posX: Float, posY: Float): Int
    fun setCameraFocusAndExposureModeLocked(enable: Boolean): Int
    fun isCameraFocusAndExposureModeLocked(): Boolean
    fun setCameraExposureCompensation(compensation: Float): Int
    fun getCameraExposureCompensation(): Float
    fun getMaxZoom(): Float
    /**
     * Returns a Float, unlike the focus and exposure setters, which return Int.
     */
    fun setZoom(zoom: Float): Float
    fun setCameraRecoveryStateEnable(enable: Boolean)
    /**
     * Handlers here are non-null, unlike the nullable preview listeners of IAthThunderEngineApi.
     */
    fun addCameraEventHandler(handler: AbsCameraEventHandler)
    fun removeCameraEventHandler(handler: AbsCameraEventHandler)
}

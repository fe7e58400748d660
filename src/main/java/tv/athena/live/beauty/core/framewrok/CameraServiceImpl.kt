/*
 * Turns camera preview and camera events into flows. The object registers itself as a preview
 * listener when it is built. Each preview start emits true, attaches the camera event handler and
 * records the start time; each preview stop emits false and clears that time. The handler maps
 * camera-closed events to a reopen signal, and maps facing changes to both the switch flow and the
 * open-state flow. destroy emits false, detaches both listeners and resets the timer.
 */
package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.innovation.adapter.api.AbsAthThunderPreviewListener
import tv.athena.live.beauty.innovation.adapter.api.AbsCameraEventHandler
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.utils.LogWrapper

class CameraServiceImpl(
    private val ylkCamera: IYLKCameraApi?,
    private val api: IAthThunderEngineApi?
) : AbsAthThunderPreviewListener(), ICameraService, INativeService {
    private val logTag: String
        get() = "$TAG@${hashCode()}"

    override val previewState: MutableStateFlow<Boolean> by lazy { MutableStateFlow(false) }

    /**
     * 摄像头重连状态
     */
    override val cameraReOpenState: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow(replay = 1) }

    override val cameraSwitchState: MutableSharedFlow<Boolean> by lazy { MutableSharedFlow(replay = 1) }

    override val cameraOpenState: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val cameraApi: IYLKCameraApi? = ylkCamera
    /**
     * lastPreviewStartTime is 0 before any preview and after stop or destroy. The result is then
     * 0.
     */
    override val previewDuration: Long
        get() = if (lastPreviewStartTime == 0L) 0L else System.currentTimeMillis() - lastPreviewStartTime

    private val cameraEventHandler = object : AbsCameraEventHandler() {
        override fun onCameraClosed() {
            LogWrapper.info(TAG, "onCameraOpenSuccessEvent")
            cameraReOpenState.tryEmit(true)
        }

        override fun onCameraFacingChanged(isFrontCamera: Boolean) {
            LogWrapper.info(TAG, "onCameraSwitchEvent: isFrontCamera=$isFrontCamera")
            cameraSwitchState.tryEmit(isFrontCamera)
            // cameraOpenState receives the same facing flag, matching the interface's front-camera
            // meaning. On a MutableStateFlow, tryEmit always succeeds.
            cameraOpenState.tryEmit(isFrontCamera)
        }
    }

    private var lastPreviewStartTime = 0L

    init {
        LogWrapper.info(logTag, "new CameraServiceImpl@${hashCode()}, cameraEventHandler=$cameraEventHandler")
        api?.addPreviewListener(this)
    }

    override fun notifyCameraReOpened() {
        cameraReOpenState.tryEmit(true)
    }

    override fun destroy() {
        LogWrapper.info(logTag, "destroy")
        previewState.tryEmit(false)
        api?.removePreviewListener(this)
        cameraApi?.removeCameraEventHandler(cameraEventHandler)
        lastPreviewStartTime = 0L
    }

    override fun onPreviewStart() {
        LogWrapper.info(logTag, "onStartPreview")
        this.previewState.tryEmit(true)
        // The event handler is attached on each preview start, not in init, so camera events are
        // received only after a preview has begun.
        cameraApi?.addCameraEventHandler(cameraEventHandler)
        lastPreviewStartTime = System.currentTimeMillis()
    }

    override fun onPreviewStop() {
        LogWrapper.info(logTag, "onStopPreview")
        this.previewState.tryEmit(false)
        lastPreviewStartTime = 0L
    }

    companion object {
        const val TAG = "CameraServiceImpl"
    }
}

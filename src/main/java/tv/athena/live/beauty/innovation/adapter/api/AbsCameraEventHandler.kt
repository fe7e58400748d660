/*
 * Base class for camera event callbacks; every method has an empty body, so subclasses override
 * only the events they care about.
 */
package tv.athena.live.beauty.innovation.adapter.api

abstract class AbsCameraEventHandler {
    open fun onCameraOpened() {}
    open fun onCameraClosed() {}
    open fun onCameraStarted(resolution: String, position: Int, orientation: Int) {}
    open fun onCameraFacingChanged(isFrontCamera: Boolean) {}
    open fun onCameraError(status: Int, errorReason: Int) {}
    open fun onCameraStateChanged(status: Int) {}
}

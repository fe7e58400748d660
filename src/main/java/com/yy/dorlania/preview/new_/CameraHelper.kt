/*
 * Drives the legacy android.hardware.Camera API, sending its preview into a SurfaceTexture, with
 * optional CameraEffecter hooks around each step. startCamera and switchCamera call openCamera,
 * which releases any open camera, opens one by facing, tells the effecter, and sets display
 * orientation, preview size and focus mode before raising cameraOpened. startPreview then binds
 * the stored texture and starts frames. initSurfaceTexture keeps a texture only while a camera is
 * open, so the camera must be started first. Without a texture, startPreview stops the preview and
 * does not restart it.
 */
package com.yy.dorlania.preview.new_

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.util.DisplayMetrics
import android.view.Surface
import com.valvatec.camera.CameraEffecter
import com.yy.mobile.util.log.MLog
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs

class CameraHelper(private val context: Context, val effecter: CameraEffecter? = null) {

    /**
     * Holds FACING_BACK or FACING_FRONT; updateDisplayOrientation reads it later to find the same
     * camera id again.
     */
    private var cameraType = FACING_BACK
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * Set true only after openCamera has fully configured the camera, and reset by releaseCamera;
     * initSurfaceTexture and triggerAutoFocus check it before acting.
     */
    private var cameraOpened = AtomicBoolean(false)
    var camera: Camera? = null
        private set

    private fun findCameraId(cameraType: Int): Int {
        val cameraInfo = Camera.CameraInfo()
        val numberOfCameras = Camera.getNumberOfCameras()
        MLog.logInfo(TAG, "zppp cameraType: $cameraType" +
                "  numberOfCameras: $numberOfCameras" +
                " cameraInfo.facing: ${cameraInfo.facing}")

        // Returns the first camera whose facing matches, so a device with two back cameras always
        // gets the lower id.
        val numberOfCamerasQueried = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCamerasQueried) {
            Camera.getCameraInfo(i, cameraInfo)
            if ((cameraType == FACING_BACK && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) ||
                (cameraType == FACING_FRONT && cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                return i
            }
        }
        // Falls back to id 0 when nothing matches, for example asking for FACING_FRONT on a device
        // with only back cameras.
        return 0
    }

    private fun openCamera(cameraType: Int) {
        // Opening a second camera while one is held would fail, so the current one is released
        // first.
        if (cameraOpened.get()) {
            releaseCamera()
        }

        MLog.logInfo(TAG, "openCamera openCamera cameraType: $cameraType")

        this.cameraType = cameraType
        try {
            camera = Camera.open(findCameraId(cameraType))
            // The effecter hears about the camera before orientation, size and focus are applied
            // to it.
            effecter?.onCameraOpened(camera, this.cameraType)
            updateDisplayOrientation()
            configurePreviewSize()
            configureFocusMode()
            cameraOpened.set(true)
        } catch (e: Exception) {
            e.printStackTrace()
            releaseCamera()
        }
    }

    /**
     * Prefers continuous-picture focus, then auto; if neither is supported the parameters are
     * written back unchanged.
     */
    private fun configureFocusMode() {
        camera?.parameters?.let { params ->
            val focusModes = params.supportedFocusModes
            when {
                focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) -> {
                    params.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
                }
                focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO) -> {
                    params.focusMode = Camera.Parameters.FOCUS_MODE_AUTO
                }
            }
            // Parameter edits only reach the camera once the object is assigned back.
            camera?.parameters = params
        }
    }

    /**
     * Gives null rather than throwing when there is no camera or reading its parameters fails.
     */
    val parameters: Camera.Parameters? get() = try {
        camera?.parameters
    } catch (e: Throwable) {
        MLog.logErrorWithThrowable(TAG, "get camera parameters failed", e)
        null
    }

    /**
     * Converts display rotation to degrees and combines it with the sensor orientation. Example:
     * back sensor at 90 with display at 90 gives (90 - 90 + 360) % 360 = 0. A front sensor at 270
     * with display at 0 gives result 270.
     */
    private fun updateDisplayOrientation() {
        val cameraInfo: Camera.CameraInfo = Camera.CameraInfo()
        Camera.getCameraInfo(findCameraId(cameraType), cameraInfo)
        var degrees = 0
        val rotation = (context as? Activity)?.windowManager?.defaultDisplay?.rotation

        degrees = when (rotation) {
            Surface.ROTATION_0 -> 0
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }

        val result = if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (cameraInfo.orientation + degrees) % 360
        } else {
            (cameraInfo.orientation - degrees + 360) % 360
        }

        // Front camera preview is mirrored
        val displayRotation = if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - result) % 360
        } else {
            // Front example continued: (360 - 270) % 360 = 90 is passed to setDisplayOrientation.
            result
        }

        camera?.setDisplayOrientation(displayRotation)
    }

    private fun configurePreviewSize() {
        val params = camera?.parameters ?: return
        val supportedSizes = params.supportedPreviewSizes
        
        // With no supported sizes the camera keeps its default preview size.
        if (supportedSizes.isNullOrEmpty()) return

        // When context is not an Activity there is no display, and 1080 by 1920 is assumed.
        val display = (context as? Activity)?.windowManager?.defaultDisplay
        val displayMetrics = display?.let { DisplayMetrics().also { metrics -> it.getMetrics(metrics) } }
        val screenWidth = displayMetrics?.widthPixels ?: 1080
        val screenHeight = displayMetrics?.heightPixels ?: 1920
        // The screen is compared as height/width while sizes are compared as width/height, since
        // preview sizes are listed landscape. A 1080x1920 screen gives 1.778, so 1920x1080 (1.778,
        // diff 0) beats 640x480 (1.333).
        val targetRatio = screenHeight.toFloat() / screenWidth.toFloat()

        val optimalSize = supportedSizes.minByOrNull { supportedSize ->
            val ratio = supportedSize.width.toFloat() / supportedSize.height.toFloat()
            abs(ratio - targetRatio)
        } ?: supportedSizes[0]

        params.setPreviewSize(optimalSize.width, optimalSize.height)
        camera?.parameters = params
    }

    /**
     * Does nothing when the camera or texture is missing or not yet fully opened, so no texture is
     * kept for a later start.
     */
    fun initSurfaceTexture(surfaceTexture: SurfaceTexture?) {
        MLog.logInfo(TAG, "initSurfaceTextureAndStartPreview: isCameraOpened: ${cameraOpened.get()}")
        if (camera == null || surfaceTexture == null) {
            return
        }
        if (!cameraOpened.get()) {
            return
        }
        this.surfaceTexture = surfaceTexture
        startPreview("initSurfaceTextureAndStartPreview")
    }

    fun isFrontCamera() = cameraType == FACING_FRONT


    /**
     * Removes the effecter's callback before stopping, so it gets no frames while paused; the
     * texture and camera stay in place for startPreview.
     */
    fun pausePreview() {
        camera?.let { cam ->
            effecter?.removePreviewCallback(cam)
            cam.stopPreview()
        }
    }

    /**
     * Tears down in order: clear callbacks, stop preview, notify the effecter while the camera is
     * still valid, then release.
     */
    fun releaseCamera() {
        MLog.logInfo(TAG, "releaseCamera releaseCamera")
        if (camera != null) {
            try {
                camera?.setPreviewCallback(null)
                effecter?.removePreviewCallback(camera)
                camera?.stopPreview()
                effecter?.onCameraReleased(camera)
                camera?.release()
                camera = null
                cameraOpened.set(false)
            } catch (e: Exception) {
                MLog.logErrorWithThrowable(TAG, "releaseCamera", e)
                camera = null
                cameraOpened.set(false)
            }
        }
    }

    fun startCamera(cameraType: Int) {
        openCamera(cameraType)
        startPreview("startCamera")
    }

    /**
     * Stops any running preview first so callbacks and the texture can be rebound.
     */
    fun startPreview(from: String) {
        MLog.logInfo(TAG, "startPreview startPreview startPreview from: $from")
        if (camera != null) {
            try {
                effecter?.removePreviewCallback(camera)
                camera?.stopPreview()
                if (surfaceTexture != null) {
                    // The effecter may hand back a different texture to receive frames; when it
                    // gives null the stored texture is used directly.
                    val texturePreview = effecter?.transformPreviewTexture(camera, surfaceTexture!!)
                    camera?.setPreviewTexture(texturePreview ?: surfaceTexture)
                    effecter?.attachPreviewCallback(camera)
                    camera?.startPreview()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Flips the facing and reopens; openCamera releases the old camera first.
     */
    fun switchCamera() {
        cameraType = if (cameraType == FACING_BACK) FACING_FRONT else FACING_BACK
        openCamera(cameraType)
        startPreview("switchCamera")
    }

    fun triggerAutoFocus() {
        try {
            if (camera != null && cameraOpened.get()) {
                val params = camera?.parameters
                // Runs a one-shot autofocus only when FOCUS_MODE_AUTO is supported; the result is
                // only logged.
                if (params != null && params.supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    camera?.autoFocus { success, camera ->
                        logAutoFocusResult(success, camera)
                    }
                } else {
                    MLog.logInfo(TAG, "Camera does not support auto focus")
                }
            } else {
                MLog.logError(TAG, "Cannot trigger auto focus, camera is not ready")
            }
        } catch (e: Exception) {
            MLog.logErrorWithThrowable(TAG, "Error triggering auto focus", e)
        }
    }

    companion object {
        const val TAG = "CameraHelper"
        const val FACING_BACK = 0
        const val FACING_FRONT = 1

        fun logAutoFocusResult(success: Boolean, camera: Camera?) {
            MLog.logInfo(TAG, "AutoFocus result: $success")
        }
    }
}

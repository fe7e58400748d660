package com.yy.dorlania.preview

import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.valvatec.camera.CameraEffecter
import com.yy.dorlania.preview.new_.CameraHelper

/**
 * The camera of the older preview (GLSurfaceCameraActivity): opens the front camera, switches front and back, and
 * previews into a SurfaceTexture; CameraHelper does the work, with the effecter hooked in.
 */
class CameraProxy(context: Context, effecter: CameraEffecter) {
    private val helper = CameraHelper(context, effecter)

    fun open() = helper.startCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)

    fun switchCamera() = helper.switchCamera()

    fun startPreview(surfaceTexture: SurfaceTexture?) = helper.initSurfaceTexture(surfaceTexture)

    fun release() = helper.releaseCamera()
}

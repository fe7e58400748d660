package com.valvatec.camera

import android.graphics.SurfaceTexture
import android.hardware.Camera
import com.yy.dorlania.beauty.BeautyBridge
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.util.log.MLog

/**
 * Joins a camera preview to the beauty engine: made by the preview page for the logged-in user, it starts the
 * beauty service (BeautyManagerProxy.init), reports the camera's facing and preview state, and sends each preview
 * frame through its render thread (where the engine's render starts, and ends on destroy) to the engine. The camera
 * keeps drawing into the page's own texture.
 */
class CameraEffecter(private val name: String, uid: Long, useLocalUserConfig: Boolean) {

    companion object {
        private const val TAG = "CameraEffecter"
    }

    private var thread: CameraRenderHandlerThread? = null

    init {
        MLog.logInfo(TAG, "create $name uid=$uid")
        BeautyManagerProxy.init(uid, BasicConfig.getInstance().appContext, useLocalUserConfig)
    }

    fun getRenderThread(): CameraRenderHandlerThread =
        thread ?: CameraRenderHandlerThread("$TAG-$name").also {
            it.start()
            thread = it
        }

    /** cameraType is the page's facing: 1 front, else back. */
    fun onCameraOpened(camera: Camera?, cameraType: Int) {
        camera ?: return
        BeautyManagerProxy.updateCamFacing(
            if (cameraType == 1) Camera.CameraInfo.CAMERA_FACING_FRONT else Camera.CameraInfo.CAMERA_FACING_BACK
        )
    }

    /** The page's texture stays the camera's target: no texture of its own is given. */
    fun transformPreviewTexture(camera: Camera?, surfaceTexture: SurfaceTexture): SurfaceTexture? = null

    fun attachPreviewCallback(camera: Camera?) {
        camera ?: return
        val render = getRenderThread()
        camera.parameters?.previewSize?.let {
            render.previewWidth = it.width
            render.previewHeight = it.height
        }
        camera.setPreviewCallback { data, cam ->
            render.previewFrame.index = cam.hashCode()
            render.previewFrame.data = data
            render.handler.sendEmptyMessage(CameraRenderHandlerThread.MSG_PREVIEW_FRAME)
        }
        BeautyBridge.startPreviewFlow.value = true
    }

    fun removePreviewCallback(camera: Camera?) {
        camera?.setPreviewCallback(null)
    }

    fun onCameraReleased(camera: Camera?) {
        BeautyBridge.startPreviewFlow.value = false
    }

    fun destroy(from: String) {
        MLog.logInfo(TAG, "destroy $name from $from")
        BeautyBridge.startPreviewFlow.value = false
        thread?.handler?.post { BeautyManagerProxy.onDestroyRender() }
        thread?.quitSafely()
        thread = null
    }
}

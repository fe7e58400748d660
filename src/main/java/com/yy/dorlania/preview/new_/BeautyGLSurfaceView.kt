/*
 * Draws a camera preview through an effects pipeline on an OpenGL ES 2 surface. The renderer hands
 * its SurfaceTexture to a callback, which registers this view as the frame listener, gives the
 * texture to the camera helper and sends the camera's preview size to the renderer. Because
 * rendering runs only when dirty, each new camera frame calls requestRender, so drawing follows
 * the camera's frame rate. A touch down starts autofocus and consumes the event. releaseCamera
 * destroys the effecter under the same name it was created with.
 */
package com.yy.dorlania.preview.new_

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import android.view.MotionEvent
import com.valvatec.camera.CameraEffecter
import com.yy.mobile.bizmodel.login.LoginUtil

class BeautyGLSurfaceView(context: Context) : GLSurfaceView(context),
    SurfaceTexture.OnFrameAvailableListener {

    companion object {
        const val TAG = "BeautyGLSurfaceView"
    }

    private val effecter = CameraEffecter("beauty_preview", LoginUtil.getLoggedUid(), true)
    val cameraHelper = CameraHelper(context, effecter)
    private val surfaceTextureCallback: (SurfaceTexture) -> Unit = { surfaceTexture ->
        surfaceTexture.setOnFrameAvailableListener(this)
        cameraHelper.initSurfaceTexture(surfaceTexture)
        updatePreviewSize()
    }
    private var renderer: CameraRenderer = CameraRenderer(context, surfaceTextureCallback)

    init {
        // The context version has to be set before setRenderer, which starts the GL thread.
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    fun releaseCamera() {
        effecter.destroy("beauty_preview")
    }

    /**
     * Does nothing while the camera parameters are still null.
     */
    fun updatePreviewSize() {
        cameraHelper.parameters?.let {
            val previewSize = it.previewSize
            renderer.setPreviewSize(previewSize.width, previewSize.height)
        }

    }

    override fun onFrameAvailable(surfaceTexture: SurfaceTexture?) {
        requestRender()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            cameraHelper.triggerAutoFocus()
            return true
        }
        return super.onTouchEvent(event)
    }

}

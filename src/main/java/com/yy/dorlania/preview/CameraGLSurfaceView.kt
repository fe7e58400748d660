/*
 * Shows the camera preview in a GLSurfaceView. Construction opens the front camera; once the
 * renderer has a SurfaceTexture, the callback keeps it, listens for frames and starts the preview
 * on it. Each new frame requests one redraw, and detaching from the window releases the camera.
 */
package com.yy.dorlania.preview

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLSurfaceView
import com.valvatec.camera.CameraEffecter
import com.yy.dorlania.preview.new_.CameraRenderer

/**
 * The older preview's camera view: opens the camera through its CameraProxy and draws the frames that arrive in
 * the renderer's SurfaceTexture.
 */
class CameraGLSurfaceView(context: Context, effecter: CameraEffecter) : GLSurfaceView(context),
    SurfaceTexture.OnFrameAvailableListener {

    val cameraProxy = CameraProxy(context, effecter)
    var surfaceTexture: SurfaceTexture? = null
        private set

    /**
     * The preview can only start here, after the renderer has created its texture, even though the
     * camera was opened in init.
     */
    private val renderer = CameraRenderer(context) { texture ->
        surfaceTexture = texture
        texture.setOnFrameAvailableListener(this)
        cameraProxy.startPreview(texture)
    }

    init {
        setEGLContextClientVersion(2)
        setRenderer(renderer)
        // Comes after setRenderer, which GLSurfaceView needs before a render mode can be set; the
        // view redraws only when onFrameAvailable asks.
        renderMode = RENDERMODE_WHEN_DIRTY
        cameraProxy.open()
    }

    override fun onFrameAvailable(texture: SurfaceTexture?) = requestRender()

    override fun onDetachedFromWindow() {
        cameraProxy.release()
        super.onDetachedFromWindow()
    }
}

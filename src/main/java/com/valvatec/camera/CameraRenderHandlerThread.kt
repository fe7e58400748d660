package com.valvatec.camera

import android.os.Handler
import android.os.HandlerThread
import com.yy.dorlania.preview.PreviewFrameBean
import tv.athena.core.axis.Axis
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * The beauty camera's render thread: the effects engine starts its render on it (BeautyManagerProxy.onInitRender),
 * and each camera preview frame (NV21) is handed on here, off the camera thread, to the effects engine as a capture
 * frame. needFlip is the mirror mode that the preview page chooses (mirrored unless the self view or the WeChat mirror
 * is on); it is passed to the engine with the next frame.
 */
class CameraRenderHandlerThread(name: String) : HandlerThread(name) {

    companion object {
        const val MSG_PREVIEW_FRAME = 6

        @JvmField
        @Volatile
        var needFlip = true
    }

    @JvmField
    val previewFrame = PreviewFrameBean()

    @Volatile
    var previewWidth = 0

    @Volatile
    var previewHeight = 0

    private var appliedFlip: Boolean? = null

    val handler: Handler by lazy {
        Handler(looper) { msg ->
            if (msg.what == MSG_PREVIEW_FRAME) onPreviewFrame()
            true
        }
    }

    override fun onLooperPrepared() {
        BeautyManagerProxy.onInitRender()
    }

    private fun onPreviewFrame() {
        val flip = needFlip
        if (flip != appliedFlip) {
            Axis.getService(IVideoEffectService::class.java)?.setMirrorEnable(flip)
            appliedFlip = flip
        }
        val data = previewFrame.data ?: return
        BeautyManagerProxy.onCaptureFrameWithIndex(data, previewWidth, previewHeight, true, previewFrame.index.toLong())
    }
}

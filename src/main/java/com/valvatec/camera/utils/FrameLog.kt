package com.valvatec.camera.utils

import android.hardware.Camera
import com.pelmezo.livesdk.video.ThunderVideoFrame
import com.yy.mobile.util.log.MLog
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Per-frame logging of the camera and render paths. Frames come many times a second, so they are logged only while
 * loggingEnabled is on; the effect engine's counter triggers read the same switch.
 */
object FrameLog {
    @JvmField
    val loggingEnabled = AtomicBoolean(false)

    @JvmStatic
    fun logInfo(tag: String, msg: String) = MLog.logInfo(tag, msg)

    @JvmStatic
    fun logDebug(tag: String, msg: String) {
        if (loggingEnabled.get()) MLog.logDebug(tag, msg)
    }

    @JvmStatic
    fun logPreviewFrame(data: ByteArray?, camera: Camera?, tag: String) {
        if (!loggingEnabled.get()) return
        val size = camera?.parameters?.previewSize
        logDebug(tag, "onPreviewFrame: bytes=${data?.size}, size=${size?.width}x${size?.height}")
    }

    @JvmStatic
    fun logThunderPreviewFrame(frame: ThunderVideoFrame?, tag: String) {
        if (!loggingEnabled.get()) return
        logDebug(tag, "onCaptureVideoFrame: $frame")
    }
}

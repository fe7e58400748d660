/*
 * Receives each captured frame from the live SDK, logs it, and forwards its YUV buffer, width,
 * height, camera flag and index to BeautyManagerProxy. The base class callback runs first. A null
 * frame is still logged but is not forwarded.
 */
package com.dorlania.rtc

import com.valvatec.camera.BeautyManagerProxy
import com.valvatec.camera.utils.FrameLog
import com.pelmezo.livesdk.video.ThunderVideoCaptureObserver
import com.pelmezo.livesdk.video.ThunderVideoFrame

class ThunderVideoCaptureObserverImpl : ThunderVideoCaptureObserver() {

    companion object {
        private const val TAG = "ThunderVideoCaptureObserver"
    }

    override fun onCaptureVideoFrame(videoFrame: ThunderVideoFrame?) {
        super.onCaptureVideoFrame(videoFrame)
        FrameLog.logThunderPreviewFrame(videoFrame, TAG)
        videoFrame?.let {
            BeautyManagerProxy.onCaptureFrameWithIndex(
                it.mYUVCaptureBuffer,
                it.mYuvWidth,
                it.mYuvHeight,
                it.isCameraFrame,
                it.mIndex
            )
        }
    }

}

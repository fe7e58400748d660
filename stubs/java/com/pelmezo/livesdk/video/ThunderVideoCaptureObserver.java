package com.pelmezo.livesdk.video;

/**
 * Stand-in for the Thunder RTC SDK's observer of captured YUV frames (vendor RTC engine).
 */
public abstract class ThunderVideoCaptureObserver {
    public void onCaptureVideoFrame(ThunderVideoFrame videoFrame) {
    }
}

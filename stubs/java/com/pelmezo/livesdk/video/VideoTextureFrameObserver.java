package com.pelmezo.livesdk.video;

/**
 * Stand-in for the Thunder RTC SDK's observer of captured textures (vendor RTC engine): it may draw
 * over each texture before it is encoded.
 */
public abstract class VideoTextureFrameObserver {
    public void onInit(int textureTarget, int outputWidth, int outputHeight) {
    }

    public void onDraw(ThunderVideoFrame videoFrame) {
    }

    public void onOutputSizeChanged(int width, int height) {
    }

    public void onDestroy() {
    }
}

package com.pelmezo.livesdk.video;

/**
 * Stand-in for the Thunder RTC SDK's captured frame (vendor RTC engine): YUV bytes or a GL texture.
 */
public class ThunderVideoFrame {
    public byte[] mYUVCaptureBuffer;
    public int mYuvWidth;
    public int mYuvHeight;
    public boolean isCameraFrame;
    public long mIndex;
    public java.nio.FloatBuffer mTextureCoord;
    public int mTextureId;
    public int mTextureWidth;
    public int mTextureHeight;
}

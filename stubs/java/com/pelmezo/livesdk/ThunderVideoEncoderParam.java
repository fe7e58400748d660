package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's encoder parameters (vendor RTC engine).
 */
public class ThunderVideoEncoderParam {
    public ThunderVideoResolution resolution;
    public int frameRate;
    public int bitRate;
    public int minBitrate;
    public int degradationStrategy;
    public int cameraOutputStrategy;

    public ThunderVideoEncoderParam(ThunderVideoResolution resolution, int frameRate, int bitRate, int minBitrate,
                                    int degradationStrategy, int cameraOutputStrategy) {
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.bitRate = bitRate;
        this.minBitrate = minBitrate;
        this.degradationStrategy = degradationStrategy;
        this.cameraOutputStrategy = cameraOutputStrategy;
    }
}

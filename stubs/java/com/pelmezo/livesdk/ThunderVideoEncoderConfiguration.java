package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's encoder preset (vendor RTC engine).
 */
public class ThunderVideoEncoderConfiguration {
    public int playType;
    public int publishMode;

    public ThunderVideoEncoderConfiguration(int playType, int publishMode) {
        this.playType = playType;
        this.publishMode = publishMode;
    }
}

package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's video size (vendor RTC engine).
 */
public class ThunderVideoResolution {
    public int width;
    public int height;

    public ThunderVideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }
}

package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's per-stream encode settings (vendor RTC engine).
 */
public class ThunderRtcVideoTransParam {
    public int rtcVideoTransId;
    public int width;
    public int height;
    public int frameRate;
    public int bitrate;
    public int codecType;
}

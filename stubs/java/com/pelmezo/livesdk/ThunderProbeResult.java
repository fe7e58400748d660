package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's network probe result (vendor RTC engine).
 */
public class ThunderProbeResult {
    public int rtt;
}

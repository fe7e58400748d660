package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's constants (vendor RTC engine): the enums its callbacks carry.
 */
public class ThunderRtcConstant {
    public enum ThunderLastmileProbeStatus {
        PROBING,
        FINISHED
    }

    public enum ThunderLastmileProbeReason {
        NONE,
        TIMEOUT
    }

    public enum ThunderSwitchVideoTransIdResult {
        SUCCESS,
        FAILED
    }
}

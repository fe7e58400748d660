package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's notification types (vendor RTC engine).
 */
public class ThunderNotification {
    public static class RoomStats {
        public int txBitrate;
        public int rxBitrate;
    }
}

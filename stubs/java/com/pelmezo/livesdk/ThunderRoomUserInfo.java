package com.pelmezo.livesdk;

/**
 * Stand-in for the Thunder RTC SDK's room user (vendor RTC engine).
 */
public class ThunderRoomUserInfo {
    public String uid;
}

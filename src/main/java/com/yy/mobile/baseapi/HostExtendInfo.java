package com.yy.mobile.baseapi;

/**
 * Extra host information that requests carry when a host gives some; this host gives none, so it
 * stays off.
 */
public class HostExtendInfo {
    private static volatile String info = "";

    public static boolean isEnabled() {
        return !info.isEmpty();
    }

    public static String getInfo() {
        return info;
    }
}

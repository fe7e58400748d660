package com.yy.mobile.baseapi;

/**
 * The id the host app goes by in request headers and user agents; set once at startup.
 */
public class HostId {
    private static volatile String hostId = "";

    public static void set(String id) {
        hostId = id == null ? "" : id;
    }

    public static String getHostId() {
        return hostId;
    }
}

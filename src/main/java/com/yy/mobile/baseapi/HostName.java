package com.yy.mobile.baseapi;

/**
 * The name the host app goes by in request headers and user agents; set once at startup.
 */
public class HostName {
    private static volatile String hostName = "";

    public static void set(String name) {
        hostName = name == null ? "" : name;
    }

    public static String getHostName() {
        return hostName;
    }
}

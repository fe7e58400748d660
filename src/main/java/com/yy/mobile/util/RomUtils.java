package com.yy.mobile.util;

import android.os.Build;

/**
 * Tells the phone maker's system from the build's manufacturer and brand.
 */
public class RomUtils {
    public static boolean isHuaweiRom() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "huawei".equalsIgnoreCase(Build.BRAND)
                || "honor".equalsIgnoreCase(Build.BRAND);
    }
}

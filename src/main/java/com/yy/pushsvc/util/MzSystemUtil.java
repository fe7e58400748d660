/*
 * True when Build's manufacturer or brand equals "meizu", ignoring case.
 */
package com.yy.pushsvc.util;

import android.os.Build;

public final class MzSystemUtil {

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER) || "meizu".equalsIgnoreCase(Build.BRAND);
    }
}

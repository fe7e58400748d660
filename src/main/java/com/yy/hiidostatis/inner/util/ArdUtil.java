package com.yy.hiidostatis.inner.util;

import android.content.Context;
import android.os.Build;

/**
 * Device facts that the statistics and sign-in requests carry.
 */
public final class ArdUtil {
    private ArdUtil() {
    }

    public static String getModel(Context context) {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOS(Context context) {
        return "Android" + Build.VERSION.RELEASE;
    }
}

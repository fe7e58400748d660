/*
 * Formats a line of tag, module and message and writes it at one of four levels, all under the
 * single logcat tag "YMFLog".
 */
package com.yy.mediaframework.utils;

import android.util.Log;

/**
 * Log of the media framework: tag, module and message, the message formatted with args when some
 * are given.
 */
public final class YMFLog {
    private static final String TAG = "YMFLog";

    private static String line(Object tag, String module, String format, Object... args) {
        // Without args the format is used as is, so a '%' in it is not interpreted. Example: tag
        // "Enc", module "video" and "fps=%d" with 30 give "Enc video fps=30".
        String msg = args == null || args.length == 0 ? format : String.format(format, args);
        return tag + " " + module + " " + msg;
    }

    public static void debug(Object tag, String module, String format, Object... args) {
        Log.d(TAG, line(tag, module, format, args));
    }

    public static void info(Object tag, String module, String format, Object... args) {
        Log.i(TAG, line(tag, module, format, args));
    }

    public static void warn(Object tag, String module, String format, Object... args) {
        Log.w(TAG, line(tag, module, format, args));
    }

    public static void error(Object tag, String module, String format, Object... args) {
        Log.e(TAG, line(tag, module, format, args));
    }
}

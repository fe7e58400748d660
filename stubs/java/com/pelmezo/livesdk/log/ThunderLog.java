package com.pelmezo.livesdk.log;

import android.util.Log;

/**
 * Stand-in for the Thunder RTC SDK's log (vendor RTC engine).
 */
public class ThunderLog {
    public static boolean isInfoValid() {
        return true;
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void release(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}

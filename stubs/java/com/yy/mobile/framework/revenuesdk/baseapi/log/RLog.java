// Stand-in for the revenue (billing) SDK: its log, handed to the app's IRLogDelegate when one is set, else to the Android log.
package com.yy.mobile.framework.revenuesdk.baseapi.log;

import android.util.Log;

public final class RLog {
    private static volatile IRLogDelegate delegate;

    private RLog() {
    }

    public static void setLogDelegate(IRLogDelegate logDelegate) {
        delegate = logDelegate;
    }

    public static void debug(String tag, String msg) {
        IRLogDelegate d = delegate;
        if (d != null) d.debug(tag, msg); else Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        IRLogDelegate d = delegate;
        if (d != null) d.info(tag, msg); else Log.i(tag, msg);
    }

    public static void infoFormat(String tag, String format, Object... args) {
        info(tag, String.format(format, args));
    }

    public static void warn(String tag, String msg) {
        IRLogDelegate d = delegate;
        if (d != null) d.warn(tag, msg); else Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable tr) {
        IRLogDelegate d = delegate;
        if (d != null) d.error(tag, msg, tr); else Log.e(tag, msg, tr);
    }
}

/*
 * Routes the crash SDK's logging to the ILog set through the builder, or to android.util.Log when
 * none is set.
 */
package com.yy.sdk.crashreport;

/**
 * The crash SDK's own log: goes to the ILog that the app set, else to android.util.Log.
 */
public final class Log {
    /**
     * Volatile so a logger set on one thread is seen by logging calls on any other.
     */
    private static volatile ILog sLog;

    private Log() {
    }

    /**
     * Package-private; the builder's setLogger is the way to set it from outside.
     */
    static void setLog(ILog log) {
        sLog = log;
    }

    public static void debug(String tag, String msg) {
        ILog log = sLog;
        // Read once into a local, so the null check and the call use the same logger even if it
        // changes in between.
        if (log != null) log.d(tag, msg); else android.util.Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        ILog log = sLog;
        if (log != null) log.i(tag, msg); else android.util.Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        ILog log = sLog;
        if (log != null) log.w(tag, msg); else android.util.Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        ILog log = sLog;
        if (log != null) log.e(tag, msg); else android.util.Log.e(tag, msg);
    }

    public static void error(String tag, String msg, Throwable tr) {
        ILog log = sLog;
        if (log != null) log.e(tag, msg, tr); else android.util.Log.e(tag, msg, tr);
    }
}

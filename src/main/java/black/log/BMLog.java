/*
 * Each level method reads the volatile logger once and forwards to it, or falls back to
 * android.util.Log when none is set.
 */
package black.log;

import android.util.Log;

/** The virtual engine's log: goes to the logger that the host app sets, else to logcat. */
public class BMLog {
    private static volatile ILogger logger;

    public static void setLogger(ILogger l) {
        // Passing null sends later calls back to logcat.
        logger = l;
    }

    public static void d(String tag, String msg) {
        // The local copy keeps the null check and the call on the same logger, and logcat gets
        // String.valueOf(msg), so a null message prints as "null".
        ILogger l = logger;
        if (l != null) l.d(tag, msg); else Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        ILogger l = logger;
        if (l != null) l.i(tag, msg); else Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        ILogger l = logger;
        if (l != null) l.w(tag, msg); else Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        ILogger l = logger;
        if (l != null) l.e(tag, msg); else Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable t) {
        ILogger l = logger;
        if (l != null) l.e(tag, msg, t); else Log.e(tag, String.valueOf(msg), t);
    }
}

/*
 * Each level reads logImpl once into a local and calls either the host's ILog method for that
 * level or android.util.Log. infoFormat and errorWithThrowable only format or forward to these.
 */
package tv.athena.live.streambase.services.logutil;

import android.util.Log;

/**
 * Log front of the stream base. Messages go to the ILog that the host sets, else to android.util.Log.
 */
public class SLog {
    /**
     * Volatile, so a logger set on one thread is seen by the others. Null, at start or after
     * setLogImpl(null), means output goes to android.util.Log.
     */
    private static volatile ILog logImpl;

    public static void setLogImpl(ILog impl) {
        logImpl = impl;
    }

    public static void verbose(String tag, String msg) {
        // One read, so a setLogImpl(null) between the check and the call cannot leave a null to
        // call.
        ILog impl = logImpl;
        if (impl != null) {
            impl.verbose(tag, msg);
        } else {
            Log.v(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.debug(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.info(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void infoFormat(String tag, String format, Object... args) {
        // Formats with the default locale before routing through info. A format that does not
        // match its args throws here.
        info(tag, String.format(format, args));
    }

    public static void warn(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.warn(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.error(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable throwable) {
        ILog impl = logImpl;
        if (impl != null) {
            impl.error(tag, msg, throwable);
        } else {
            Log.e(tag, msg, throwable);
        }
    }

    public static void errorWithThrowable(String tag, String msg, Throwable throwable) {
        error(tag, msg, throwable);
    }
}

/*
 * Routes logging calls to a settable static delegate, adding the "AthLive " prefix to the tag and
 * a " @error" or " @warn" suffix for those levels. Each call reads the shared delegate field
 * through getDelegate, so setDelegate takes effect on the next call. With no delegate, info, warn
 * and error calls fall back to android.util.Log, while debug and verbose calls produce no log
 * output. The v(tag, fmt, args) and vRaw variants hand the tag over as given.
 */
package tv.athena.live.utils;

import tv.athena.live.api.ILogDelegate;

public final class ALog {
    /**
     * Shared by every method and null until setDelegate runs.
     */
    private static ILogDelegate delegate;
    private static final String logPrefix = "AthLive ";

    // Passes the tag through without the prefix.
    public static void v(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.v(tag, fmt, args);
        } else {
            String.format(fmt, args);
        }
    }

    public static void d(final String tag, final String message) {
        if (null != getDelegate()) {
            // Tag "Room" reaches the delegate as "AthLive Room". There is no fallback branch, so
            // debug messages are dropped while no delegate is set.
            delegate.d(logPrefix + tag, message);
        }
    }

    public static void d(final String tag, final String message, final Throwable throwable) {
        if (null != getDelegate()) {
            delegate.d(logPrefix + tag, message, throwable);
        }
    }

    public static void d(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.d(logPrefix + tag, fmt, args);
        } else {
            String.format(fmt, args);
        }
    }

    public static void e(final String tag, final String message, final Throwable throwable) {
        if (null != getDelegate()) {
            // Tag "Room" becomes "AthLive Room @error", and the fallback uses the same string, so
            // output is tagged alike either way.
            delegate.e(logPrefix + tag + " @error", message, throwable);
        } else {
            android.util.Log.e(logPrefix + tag + " @error", message, throwable);
        }
    }

    public static void errorFormat(final String tag, final String fmt, final Object... args) {
        // Forwards unchanged, so tagging and fallback match error.
        error(tag, fmt, args);
    }

    public static void error(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.e(logPrefix + tag + " @error", fmt, args);
        } else {
            // The fallback formats here because android.util.Log takes a finished string. A format
            // that does not match the args throws from String.format.
            android.util.Log.e(logPrefix + tag + " @error", String.format(fmt, args));
        }
    }

    public static ILogDelegate getDelegate() {
        return delegate;
    }

    public static void info(final String tag, final String message) {
        if (null != getDelegate()) {
            delegate.i(logPrefix + tag, message);
        } else {
            android.util.Log.i(logPrefix + tag, message);
        }
    }

    public static void info(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.i(logPrefix + tag, fmt, args);
        } else {
            android.util.Log.i(logPrefix + tag, String.format(fmt, args));
        }
    }

    public static void setDelegate(final ILogDelegate delegate) {
        // Passing null brings back the android.util.Log fallback for info, warn and error.
        ALog.delegate = delegate;
    }

    // Passes the tag through without the prefix.
    public static void vRaw(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.v(tag, fmt, args);
        } else {
            String.format(fmt, args);
        }
    }

    public static void v(final String tag, final String message) {
        if (null != getDelegate()) {
            delegate.v(logPrefix + tag, message);
        }
    }

    public static void vTagged(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            // Unlike vRaw, this adds the prefix, so "Room" becomes "AthLive Room".
            delegate.v(logPrefix + tag, fmt, args);
        } else {
            String.format(fmt, args);
        }
    }

    public static void warn(final String tag, final String message) {
        if (null != getDelegate()) {
            // Tag "Room" becomes "AthLive Room @warn" on both paths.
            delegate.w(logPrefix + tag + " @warn", message);
        } else {
            android.util.Log.w(logPrefix + tag + " @warn", message);
        }
    }

    public static void warn(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.w(logPrefix + tag + " @warn", fmt, args);
        } else {
            android.util.Log.w(logPrefix + tag + " @warn", String.format(fmt, args));
        }
    }
}

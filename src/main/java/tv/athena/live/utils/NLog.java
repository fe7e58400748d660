/*
 * Logs through its own static delegate with the "AthNative " prefix, in the same way as ALog. The
 * delegate field is separate from ALog's, so setting one logger's delegate leaves the other
 * unchanged. Without a delegate, i, w and e fall back to android.util.Log, while d and v produce
 * no log output. Tags pass through unprefixed only in v(tag, fmt, args) and vRaw.
 */
package tv.athena.live.utils;

import tv.athena.live.api.ILogDelegate;

public final class NLog {
    /**
     * Null until setDelegate runs, and read on every call.
     */
    private static ILogDelegate delegate;
    private static final String logPrefix = "AthNative ";

    // Passes the tag through without the prefix.
    public static void v(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.v(tag, fmt, args);
        } else {
            String.format(fmt, args);
        }
    }

    // Goes to the delegate's error level.
    public static void d(final String tag, final String message) {
        if (null != getDelegate()) {
            // The tag gets the prefix but not the " @error" suffix that e adds, so "Room" arrives
            // as "AthNative Room".
            delegate.e(logPrefix + tag, message);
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
            // Tag "Room" becomes "AthNative Room @error" on both paths.
            delegate.e(logPrefix + tag + " @error", message, throwable);
        } else {
            android.util.Log.e(logPrefix + tag + " @error", message, throwable);
        }
    }

    public static void e(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.e(logPrefix + tag + " @error", fmt, args);
        } else {
            // android.util.Log needs a finished string, so the fallback formats first, and
            // mismatched args throw here.
            android.util.Log.e(logPrefix + tag + " @error", String.format(fmt, args));
        }
    }

    public static ILogDelegate getDelegate() {
        return delegate;
    }

    public static void i(final String tag, final String message) {
        if (null != getDelegate()) {
            delegate.i(logPrefix + tag, message);
        } else {
            android.util.Log.i(logPrefix + tag, message);
        }
    }

    public static void i(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.i(logPrefix + tag, fmt, args);
        } else {
            android.util.Log.i(logPrefix + tag, String.format(fmt, args));
        }
    }

    public static void setDelegate(final ILogDelegate delegate) {
        // Null restores the android.util.Log fallback for i, w and e.
        NLog.delegate = delegate;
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
            // Prefixed, so "Room" becomes "AthNative Room", unlike vRaw.
            delegate.v(logPrefix + tag, fmt, args);
        } else {
            String.format(fmt, args);
        }
    }

    public static void w(final String tag, final String message) {
        if (null != getDelegate()) {
            delegate.w(logPrefix + tag + " @warn", message);
        } else {
            // Tag "Room" becomes "AthNative Room @warn".
            android.util.Log.w(logPrefix + tag + " @warn", message);
        }
    }

    public static void w(final String tag, final String fmt, final Object... args) {
        if (null != getDelegate()) {
            delegate.w(logPrefix + tag + " @warn", fmt, args);
        } else {
            android.util.Log.w(logPrefix + tag + " @warn", String.format(fmt, args));
        }
    }
}

/*
 * Wraps android.util.Log so the level methods write only while debugEnabled is true. It also reads
 * "log.tag.*" system properties through SysPropertyUtils. debugEnabled is read from BasicConfig
 * once, when the class is initialized, and later changes take effect only if code assigns the
 * field. println, isLoggable and getStackTrace ignore the flag.
 */
package com.yy.mobile.util;

import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;

/**
 * Please use this class to print log.
 */
public final class Log {
    private Log() {
    }

    /**
     * Public and non-final, so any caller can switch every level wrapper on or off at runtime,
     * error included.
     */
    public static boolean debugEnabled = BasicConfig.getInstance().isDebuggable();

    /**
     * Returns the android.util.Log result while enabled and 0 when suppressed. Every other level
     * wrapper follows the same pattern.
     */
    public static int debug(String tag, String msg) {
        if (debugEnabled) {
            return android.util.Log.d(tag, msg);
        }

        return 0;
    }

    public static int debugWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            return android.util.Log.d(tag, msg, tr);
        }

        return 0;
    }

    public static int error(String tag, String msg) {
        if (debugEnabled) {
            return android.util.Log.e(tag, msg);
        }

        return 0;
    }

    public static int errorWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            return android.util.Log.e(tag, msg, tr);
        }

        return 0;
    }

    /**
     * Returns -1 when the property is not set.
     */
    public static int getLogTagLevel() {
        return SysPropertyUtils.getInt("log.tag.level", -1);
    }

    public static String getStackTrace(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static int info(String tag, String msg) {
        if (debugEnabled) {
            return android.util.Log.i(tag, msg);
        }

        return 0;
    }

    public static int infoWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            return android.util.Log.i(tag, msg, tr);
        }

        return 0;
    }

    /**
     * Defaults to true when the property is absent.
     */
    public static boolean isEncryptEnabled() {
        return SysPropertyUtils.getBoolean("log.tag.encrypt", true);
    }

    /**
     * @Description: 判断日志标签是否可打印日志
     */
    @Deprecated
    public static boolean isTagDebugEnabled(String tag) {
        // Reads the debuggable flag directly instead of debugEnabled. The property must hold epoch
        // seconds, and the tag stays enabled while that moment is less than 1800 seconds before
        // now. Example: a stored 1000 with the clock at 2500 gives 1500 < 1800, so true; at 3000
        // it gives 2000, so false.
        if (BasicConfig.getInstance().isDebuggable()) {
            String value = SysPropertyUtils.get("log.tag." + tag);
            // isDigitsOnly accepts the empty string, which is why the separate emptiness check is
            // needed.
            if (TextUtils.isDigitsOnly(value) && !TextUtils.isEmpty(value)) {
                try {
                    long timeStamp = System.currentTimeMillis() / 1000;
                    return timeStamp - com.yy.mobile.util.utils.StringUtils.parseLong(value) < 30 * 60;
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    public static boolean isLoggable(String tag, int level) {
        return android.util.Log.isLoggable(tag, level);
    }

    /**
     * @Description: 判断日志标签是否支持跟踪
     */
    public static boolean isTraceable() {
        return SysPropertyUtils.getBoolean("log.tag.traceable", false);
    }

    /**
     * Returns 2 only when this tag's property is exactly "TEST", and 0 otherwise.
     */
    public static int getTagTestLevel(String tag) {
        String value = SysPropertyUtils.get("log.tag." + tag);
        if (!TextUtils.isEmpty(value) && "TEST".equals(value)) {
            return 2;
        }
        return 0;
    }

    public static int println(int priority, String tag, String msg) {
        return android.util.Log.println(priority, tag, msg);
    }

    public static int verbose(String tag, String msg) {
        if (debugEnabled) {
            return android.util.Log.v(tag, msg);
        }

        return 0;
    }

    public static int verboseWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            return android.util.Log.v(tag, msg, tr);
        }

        return 0;
    }

    public static int warn(String tag, String msg) {
        if (debugEnabled) {
            return android.util.Log.w(tag, msg);
        }

        return 0;
    }

    public static int warnWithThrowable(String tag, String msg, Throwable tr) {
        if (debugEnabled) {
            return android.util.Log.w(tag, msg, tr);
        }

        return 0;
    }

    public static int warnWithCause(String tag, Throwable tr) {
        if (debugEnabled) {
            return android.util.Log.w(tag, tr);
        }

        return 0;
    }
}

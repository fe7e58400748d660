/*
 * Static logging front end that tags every message "AndPermission" and forwards it to a
 * replaceable ILog implementation, a LogcatLogger by default. Each static method passes format and
 * varargs unchanged to the matching ILog method, so formatting happens in the implementation.
 * setLogger swaps the shared implementation for all later calls across the library.
 */
package com.yanzhenjie.permission.logger;

/**
 * 日志
 */
public class PMLog {

    private static final String TAG = "AndPermission";

    /**
     * Shared by all callers; setLogger ignores null, so it never becomes null through that method.
     */
    private static ILog logger = new LogcatLogger();

    public interface ILog {

        void verbose(String tag, String format, Object... args);

        void info(String tag, String format, Object... args);

        void errorWithThrowable(String tag, String format, Throwable tr,
                                Object... args);

        void warning(String tag, String format, Object... args);

        void debug(String tag, String format, Object... args);

        void error(String tag, String format, Object... args);
    }

    public static void verbose(String format, Object... args) {
        if (logger != null) {
            logger.verbose(TAG, format, args);
        }
    }

    public static void info(String format, Object... args) {
        if (logger != null) {
            logger.info(TAG, format, args);
        }
    }

    /**
     * tr comes before the varargs so the throwable is not taken as a format argument.
     */
    public static void errorWithThrowable(String format,
                                         Throwable tr, Object... args) {
        if (logger != null) {
            logger.errorWithThrowable(TAG, format, tr, args);
        }
    }

    public static void warning(String format, Object... args) {
        if (logger != null) {
            logger.warning(TAG, format, args);
        }
    }

    public static void debug(String format, Object... args) {
        if (logger != null) {
            logger.debug(TAG, format, args);
        }
    }

    public static void error(String format, Object... args) {
        if (logger != null) {
            logger.error(TAG, format, args);
        }
    }

    /**
     * 设置日志实现，默认是使用Android.Log
     *
     * @param logger ILog实现类
     */
    public static void setLogger(ILog logger) {
        if (logger != null) {
            PMLog.logger = logger;
        }
    }
}

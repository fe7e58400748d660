/*
 * Static logging helpers for the http package that send messages to MLog under the tag HttpLog.
 * logInfo, logWarning and logError pass their format, arguments and throwable to MLog with no
 * debug check, while logVerbose and logDebug first ask BasicConfig whether the build is
 * debuggable.
 */
package com.yy.mobile.http;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.util.log.MLog;

public class HttpLog {
    private static final String LOG_TAG = "HttpLog";

    public static boolean isDebuggable() {
        return BasicConfig.getInstance().isDebuggable();
    }

    public static void logVerbose(String format, Object... args) {
        if (isDebuggable()) {
            MLog.isDebugMode();
        }
    }

    public static void logInfo(String format, Object... args) {
        MLog.logErrorFormat(LOG_TAG, format, args);
    }

    public static void logDebug(String format, Object... args) {
        if (isDebuggable()) {
            MLog.isDebugMode();
        }
    }

    public static void logWarning(String format, Object... args) {
        MLog.logPrintFormat(LOG_TAG, format, args);
    }

    public static void logError(Throwable th, String format, Object... args) {
        MLog.logErrorWithThrowable(LOG_TAG, format, th, args);
    }

    /**
     * Formats with String.format and, on any exception, such as a format whose placeholders don't
     * match the arguments, returns an empty string instead of throwing.
     */
    public static String formatSafely(String format, Object... args) {
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Adapts PMLog.ILog to android.util.Log: info, warning, error and errorWithThrowable expand the
 * format with String.format and write the result under the given tag at the matching Logcat level.
 */
package com.yanzhenjie.permission.logger;

import android.util.Log;

/**
 * 使用Android:Log
 */
public class LogcatLogger implements PMLog.ILog {
    @Override
    public void verbose(String tag, String format, Object... args) {
        String.format(format, args);
    }

    @Override
    public void info(String tag, String format, Object... args) {
        Log.i(tag, String.format(format, args));
    }

    @Override
    public void errorWithThrowable(String tag, String format, Throwable tr,
                                   Object... args) {
        // The arguments are applied to format only; tr is passed separately so Log.e prints its
        // stack trace.
        Log.e(tag, String.format(format, args), tr);
    }

    @Override
    public void warning(String tag, String format, Object... args) {
        Log.w(tag, String.format(format, args));
    }

    @Override
    public void debug(String tag, String format, Object... args) {
        String.format(format, args);
    }

    @Override
    public void error(String tag, String format, Object... args) {
        Log.e(tag, String.format(format, args));
    }
}

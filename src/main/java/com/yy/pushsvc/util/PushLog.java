/*
 * Process-wide logger that prefixes each line with the process and thread ids and hands it to a
 * single ILogHandler. The handler is set by the first init call, and before that lines go to
 * logcat as errors. The static log methods reach the one instance through inst().
 */
package com.yy.pushsvc.util;

import android.content.Context;
import android.os.Process;
import android.util.Log;

import com.yy.pushsvc.log.ILogHandler;
import com.yy.pushsvc.log.LogConfig;
import com.yy.pushsvc.log.LogcatHandler;

public class PushLog {

    private static final String TAG = "PushLog";

    private static ILogHandler logHandler = null;

    private PushLog() {}

    public static class Holder {
        static PushLog log = new PushLog();

        private Holder() {}
    }

    public static PushLog inst() {
        return Holder.log;
    }

    /**
     * Only the first call takes effect, and a null handler selects a LogcatHandler with the
     * default config. The second null check inside the lock stops two racing callers from both
     * installing a handler.
     */
    public void init(Context context, ILogHandler handler) {
        if (logHandler != null) return;

        synchronized (this) {
            if (logHandler != null) return;
            if (handler != null) {
                logHandler = handler;
            } else {
                logHandler = new LogcatHandler(context, LogConfig.getDefault(context));
            }
        }
    }

    public static void log(String log) {
        inst().innerLog(log);
    }

    public static void log(String tag, String fmt, Object... args) {
        inst().innerLog(tag, fmt, args);
    }

    private void innerLog(String tag, String fmt, Object... args) {
        try {
            // If formatting fails, e.g. a %d given a string, the raw fmt is logged without its
            // args.
            innerLog("[" + tag + "]" + String.format(fmt, args));
        } catch (Throwable e) {
            innerLog("[ " + tag + "]" + fmt);
        }
    }

    private void innerLog(String log) {
        try {
            log = "(" + Process.myPid() + ":" + Process.myTid() + ")" + log;
            logDispatch(log);
        } catch (Throwable e) {
            Log.e(TAG, "log: ", e);
        }
    }

    /**
     * Synchronized so that lines reach the handler one at a time.
     */
    private synchronized void logDispatch(String msg) {
        if (logHandler == null) {
            Log.e(TAG, "logHandler is Nil, P=" + Process.myPid() + ",msg=" + msg);
        } else {
            logHandler.i(msg);
        }
    }
}

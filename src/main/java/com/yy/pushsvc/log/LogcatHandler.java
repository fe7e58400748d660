package com.yy.pushsvc.log;

import android.content.Context;
import android.util.Log;

/** The default push log handler: writes to logcat under the process tag of the config. */
public class LogcatHandler implements ILogHandler {
    private final String tag;

    public LogcatHandler(Context context, LogConfig config) {
        String t = config != null ? config.getProcessTag() : null;
        tag = t == null || t.isEmpty() ? "YYPush" : t;
    }

    @Override
    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

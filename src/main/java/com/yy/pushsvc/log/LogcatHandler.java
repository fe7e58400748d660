package com.yy.pushsvc.log;

import android.content.Context;
import android.util.Log;

/** The default push log handler: writes to logcat under the process tag of the config. */
public class LogcatHandler implements ILogHandler {
    private final String tag;

    public LogcatHandler(Context context, LogConfig config) {
        String processTag = config != null ? config.getProcessTag() : null;
        tag = processTag == null || processTag.isEmpty() ? "YYPush" : processTag;
    }

    @Override
    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}

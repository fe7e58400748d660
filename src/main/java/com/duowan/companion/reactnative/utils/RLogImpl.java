package com.duowan.companion.reactnative.utils;

import com.yy.mobile.reactnative.utils.RLog;
import com.yy.mobile.util.log.MLog;

/**
 * 说明：RLog实现逻辑
 */
public class RLogImpl implements RLog.ILog {

    @Override
    public void verbose(String tag, String msg, Object... args) {
        // only the debug flag is queried; nothing is printed at this level
        MLog.isDebugMode();
    }

    /**
     * Each printing level passes tag, message and varargs on to the matching MLog call unchanged.
     */
    @Override
    public void info(String tag, String msg, Object... args) {
        MLog.logPrintFormat(tag, msg, args);
    }

    /**
     * The throwable is passed before the format arguments, in MLog's parameter order.
     */
    @Override
    public void errorWithThrowable(String tag, String msg, Throwable tr, Object... args) {
        MLog.logErrorWithThrowable(tag, msg, tr, args);
    }

    @Override
    public void trace(String tag, String msg, Object... args) {
        MLog.logTraceFormat(tag, msg, args);
    }

    @Override
    public void debug(String tag, String msg, Object... args) {
        // only the debug flag is queried; nothing is printed at this level
        MLog.isDebugMode();
    }

    @Override
    public void error(String tag, String msg, Object... args) {
        MLog.logErrorFormat(tag, msg, args);
    }
}

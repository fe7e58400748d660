// Stand-in for the revenue (billing) SDK: the app's sink for the SDK's log lines (set with YYPayUIKit.addLogDelegate).
package com.yy.mobile.framework.revenuesdk.baseapi.log;

public interface IRLogDelegate {
    void verbose(Object context, String msg);
    void verbose(Object context, String format, Object... args);
    void debug(Object context, String msg);
    void debug(Object context, String msg, Throwable tr);
    void debug(Object context, String format, Object... args);
    void info(Object context, String msg);
    void info(Object context, String format, Object... args);
    void warn(Object context, String msg);
    void warn(Object context, String format, Object... args);
    void error(Object context, String msg, Throwable tr);
    void error(Object context, String format, Object... args);
}

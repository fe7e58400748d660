/*
 * A sink for push log lines, which LogcatHandler sends to logcat.
 */
package com.yy.pushsvc.log;

public interface ILogHandler {
    void i(String msg);
}

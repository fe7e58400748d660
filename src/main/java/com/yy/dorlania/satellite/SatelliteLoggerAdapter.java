package com.yy.dorlania.satellite;

import com.yy.mobile.util.log.MLog;

import satellite.yy.log.LoggerAdapter;

/**
 * Maps satellite log levels onto MLog. Verbose messages are discarded.
 */
public class SatelliteLoggerAdapter implements LoggerAdapter {

    @Override
    public void verbose(Object o, String arg1, Object... arg2) {
    }

    @Override
    public void error(Object o, String arg1, Object... arg2) {
        MLog.logErrorFormat(o, arg1, arg2);
    }

    @Override
    public void warn(Object o, String arg1, Object... arg2) {
        // Warnings go to the trace format and info to the print format, so levels do not map one
        // to one.
        MLog.logTraceFormat(o, arg1, arg2);
    }

    @Override
    public void info(Object o, String arg1, Object... arg2) {
        MLog.logPrintFormat(o, arg1, arg2);
    }


    @Override
    public void errorThrowable(Object o, Throwable e) {
        MLog.logExceptionError(o, e);
    }

    @Override
    public void errorWithThrowable(Object o, String message, Throwable e, Object... args) {
        MLog.logErrorWithThrowable(o, message, e, args);
    }
}

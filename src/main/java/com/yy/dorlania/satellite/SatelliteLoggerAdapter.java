/*
 * Maps the satellite library's log levels onto MLog: verbose is dropped, error goes to the error
 * format, warn to the trace format, info to the print format, and the two throwable variants to
 * MLog's exception loggers.
 */
package com.yy.dorlania.satellite;

import com.yy.mobile.util.log.MLog;

import satellite.yy.log.LoggerAdapter;

public class SatelliteLoggerAdapter implements LoggerAdapter {

    /**
     * Verbose messages are discarded.
     */
    @Override
    public void verbose(Object tag, String format, Object... args) {
    }

    @Override
    public void error(Object tag, String format, Object... args) {
        MLog.logErrorFormat(tag, format, args);
    }

    @Override
    public void warn(Object tag, String format, Object... args) {
        // Warnings are logged at trace level, as MLog is given no warn call here.
        MLog.logTraceFormat(tag, format, args);
    }

    @Override
    public void info(Object tag, String format, Object... args) {
        MLog.logPrintFormat(tag, format, args);
    }


    @Override
    public void errorThrowable(Object tag, Throwable e) {
        MLog.logExceptionError(tag, e);
    }

    @Override
    public void errorWithThrowable(Object tag, String message, Throwable e, Object... args) {
        MLog.logErrorWithThrowable(tag, message, e, args);
    }
}

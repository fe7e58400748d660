/*
 * Routes the revenue SDK's log delegate calls to MLog. Info goes to print or info output, warn
 * goes to trace or error output, and error goes to MLog's error calls. Every verbose and debug
 * overload only evaluates the context string and writes nothing. Each call uses the context's
 * toString as its tag, or "PayLogger" when the context is null.
 */
package com.yy.dorlania.pay.impl

import com.yy.mobile.framework.revenuesdk.baseapi.log.IRLogDelegate
import com.yy.mobile.util.log.MLog

object PayLogger : IRLogDelegate {

    private const val TAG = "PayLogger"

    /**
     * Formatted info uses logPrintFormat, not logInfo.
     */
    override fun info(context: Any?, format: String?, vararg args: Any?) {
        MLog.logPrintFormat(context?.toString() ?: TAG, format, *args)
    }

    override fun verbose(context: Any?, format: String?, vararg args: Any?) {
        // Verbose output is dropped; the toString result is discarded.
        context?.toString()
    }

    override fun warn(context: Any?, format: String?, vararg args: Any?) {
        MLog.logTraceFormat(context?.toString() ?: TAG, format, *args)
    }

    override fun info(context: Any?, msg: String?) {
        MLog.logInfo(context?.toString() ?: TAG, msg)
    }

    override fun verbose(context: Any?, msg: String?) {
        context?.toString()
    }

    override fun warn(context: Any?, msg: String?) {
        // Plain-message warnings are written at error level, while formatted warnings go through
        // logTraceFormat.
        MLog.logError(context?.toString() ?: TAG, msg)
    }

    override fun debug(context: Any?, msg: String?, tr: Throwable?) {
        context?.toString()
    }

    override fun debug(context: Any?, format: String?, vararg args: Any?) {
        context?.toString()
    }

    override fun error(context: Any?, format: String?, vararg args: Any?) {
        MLog.logErrorFormat(context?.toString() ?: TAG, format, *args)
    }

    override fun debug(context: Any?, msg: String?) {
        context?.toString()
    }

    override fun error(context: Any?, msg: String?, tr: Throwable?) {
        // The throwable is passed along so its stack can be logged with the message.
        MLog.logErrorWithThrowable(context?.toString() ?: TAG, msg, tr)
    }
}

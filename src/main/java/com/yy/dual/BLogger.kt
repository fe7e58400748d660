/*
 * Passes the virtual engine's log lines to MLog at the same level. A null message is logged as an
 * empty string, and the error form with only a throwable logs an empty message with it.
 */
package com.yy.dual

import black.log.ILogger
import com.yy.mobile.util.log.MLog

/** Sends the virtual engine's log to the app's log. */
class BLogger : ILogger {
    override fun d(tag: String, message: String?) = MLog.logDebugMessage(tag, message ?: "")
    override fun v(tag: String, message: String?) = MLog.logVerbose(tag, message ?: "")
    override fun i(tag: String, message: String?) = MLog.logInfo(tag, message ?: "")
    override fun w(tag: String, message: String?) = MLog.logWarn(tag, message ?: "")
    override fun e(tag: String, message: String?) = MLog.logError(tag, message ?: "")
    override fun e(tag: String, message: String?, throwable: Throwable) =
        MLog.logErrorWithThrowable(tag, message ?: "", throwable)
    override fun e(tag: String, throwable: Throwable) = MLog.logErrorWithThrowable(tag, "", throwable)
}

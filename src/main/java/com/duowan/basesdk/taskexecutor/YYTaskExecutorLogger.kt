/*
 * Maps each method of the task executor's ILogger onto a single MLog call, with no formatting of
 * its own.
 */
package com.duowan.basesdk.taskexecutor

import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.taskexecutor.ILogger

/**
 * The task executor's log, written to the app's MLog.
 */
object YYTaskExecutorLogger : ILogger {
    override fun d(tag: String, message: String) {
        MLog.logDebug(tag, message)
    }

    override fun debugFormat(tag: String, format: String, param: String) {
        MLog.logDebugFormat(tag, format, param)
    }

    override fun e(tag: String, message: String) {
        MLog.logError(tag, message)
    }

    override fun e(tag: String, message: String, t: Throwable) {
        MLog.logErrorWithThrowable(tag, message, t)
    }

    override fun e(tag: String, t: Throwable) {
        MLog.logExceptionError(tag, t)
    }

    override fun i(tag: String, message: String) {
        MLog.logInfo(tag, message)
    }

    /**
     * w goes to MLog's plain text log rather than to a warning call.
     */
    override fun w(tag: String, message: String) {
        MLog.logText(tag, message)
    }

    /**
     * Warnings that carry a Throwable use the same MLog calls as the matching e overloads.
     */
    override fun warnWithThrowable(tag: String, message: String, t: Throwable) {
        MLog.logErrorWithThrowable(tag, message, t)
    }

    override fun warnThrowable(tag: String, t: Throwable) {
        MLog.logExceptionError(tag, t)
    }
}

/*
 * Logs a message through RLog.info in pieces of at most 2000 characters, a limit also exposed as
 * maxLogLength.
 */
package com.yy.mobile.reactnative.utils

object LogHelper {
    val maxLogLength: Int
        get() = MAX_LOG_LENGTH

    /**
     * 日志超过 MAX_LOG_LENGTH 时分段打印
     */
    fun printLongLog(tag: String?, logMessage: String) {
        val logLength = logMessage.length
        if (logLength > MAX_LOG_LENGTH) {
            var start = 0
            var end = MAX_LOG_LENGTH
            // Example: 4500 characters log 0–2000 and 2000–4000 here, then 4000–4500 after the
            // loop. A message of exactly 4000 characters logs its second half in that final call.
            while (end < logMessage.length) {
                RLog.info(tag, logMessage.substring(start, end))
                start = end
                end = start + MAX_LOG_LENGTH
            }
            RLog.info(tag, logMessage.substring(start, logMessage.length))
        } else {
            RLog.info(tag, logMessage)
        }
    }

    private const val MAX_LOG_LENGTH = 2000
}

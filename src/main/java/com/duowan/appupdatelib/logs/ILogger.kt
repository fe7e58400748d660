/*
 * Log levels from verbose to error; the error level also takes a Throwable, with or without a
 * message.
 */
package com.duowan.appupdatelib.logs

interface ILogger {
    fun v(tag: String, s: String?)

    fun d(tag: String, s: String?)

    fun i(tag: String, s: String?)

    fun w(tag: String, s: String?)

    fun e(tag: String, s: String?)

    fun e(tag: String, s: String?, t: Throwable)

    fun e(tag: String, t: Throwable)
}

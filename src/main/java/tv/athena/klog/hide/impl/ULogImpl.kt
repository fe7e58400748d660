/*
 * Routes each ILog call to two sinks: the Android logcat console and FileWriter. Each method first
 * echoes to logcat when the logcatEnabled flag is set or FileWriter reports that loading failed,
 * so messages can still be seen when the file sink is unavailable. It then writes to FileWriter,
 * tagging the entry with the calling thread id from Process.myTid(). Only the d, i and v families
 * check isLoggable against the level from LogConfig; the w, e, h, m and n families reach the file
 * at any configured level. Each family has three forms: a format string with varargs, a lazily
 * built message lambda, and a plain string.
 */
package tv.athena.klog.hide.impl

import android.os.Process
import android.util.Log
import tv.athena.klog.api.ILog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.writer.FileWriter
import tv.athena.util.RuntimeInfo
import tv.athena.util.extension.format

/**
 * The only state held here is the logcat flag. The level filter is read from LogConfig on every
 * call, so a level change takes effect on the next call without touching this object.
 */
internal class ULogImpl : ILog {

    /**
     * 输出到 Android 原生 logcat 控制台
     *
     * 默认情况下：logcat 在 debug apk 环境启用
     */
    private var logcatEnabled = RuntimeInfo.debug

    /**
     * Only the logcat echo depends on this flag; none of the file writes below read it.
     */
    override fun logcatVisible(visible: Boolean) {
        logcatEnabled = visible
    }

    override fun d(tag: String, format: String, vararg args: Any) {
        // The condition is true when either part holds, so a failed FileWriter load turns on
        // logcat output even when logcatEnabled is false.
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            format.format(*args)
        }
        // The raw format and args are passed to FileWriter unformatted, so the file text is built
        // only when this level check passes.
        if (isLoggable(LogLevel.debug)) {
            FileWriter.verboseFormatted(
                tag, "", "", 0,
                threadId = android.os.Process.myTid(),
                messageFormat = format,
                args = *args
            )
        }
    }

    override fun i(tag: String, format: String, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }
        if (isLoggable(LogLevel.info)) {
            FileWriter.infoFormatted(
                tag, "", "", 0,
                threadId = Process.myTid(),
                messageFormat = format,
                args = *args
            )
        }
    }

    override fun v(tag: String, format: String, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            format.format(*args)
        }
        if (isLoggable(LogLevel.verbose)) {
            FileWriter.warnFormatted(
                tag, "", "", 0,
                threadId = Process.myTid(),
                messageFormat = format,
                args = *args
            )
        }
    }

    override fun h(tag: String, format: String, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }
        // h is the only family that passes "h5" as the second FileWriter argument; every other
        // call passes an empty string there. Like m and n, it skips the isLoggable check.
        FileWriter.errorWhenDebugFormatted(tag, "h5", "", 0, threadId = Process.myTid(), messageFormat = format, args = *args)
    }

    override fun m(tag: String, format: String, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }

        FileWriter.logMajorFormatted(tag, "", "", 0, threadId = Process.myTid(), messageFormat = format, args = *args)
    }

    override fun n(tag: String, format: String, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }

        FileWriter.logAnrFormatted(tag, "", "", 0, threadId = Process.myTid(), messageFormat = format, args = *args)
    }

    override fun w(tag: String, format: String, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.w(tag, format.format(*args))
        }
        // w skips the isLoggable check, so it reaches FileWriter whatever level LogConfig holds.
        FileWriter.errorFormatted(tag, "", "", 0, threadId = Process.myTid(), messageFormat = format, args = *args)
    }

    /**
     * With a non-null error the text is the formatted message, a newline, "Exception occurs at",
     * the stack trace string and a trailing newline; with a null error it is just the formatted
     * message.
     */
    override fun e(tag: String, format: String, error: Throwable?, vararg args: Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            // The stack trace is appended after formatting. The same text is built
            // again below for the file.
            val message = if (error != null) "${format.format(*args)} \nException occurs at ${Log.getStackTraceString(error)} \n"
            else format.format(*args)
            Log.e(tag, message)
        }

        // With an error, the message is formatted here and passed as messageFormat with no args,
        // so FileWriter receives finished text. Without one, the raw format and args go through as
        // in the other formatted methods.
        if (error != null) {
            FileWriter.debugFormatted(
                tag, "", "", 0, threadId = Process.myTid(),
                messageFormat = "${format.format(*args)} \nException occurs at ${Log.getStackTraceString(error)} \n"
            )
        } else {
            FileWriter.debugFormatted(tag, "", "", 0, threadId = Process.myTid(), messageFormat = format, args = *args)
        }
    }

    /**
     * The lambda forms defer building the message, but the lambda is invoked once per sink that
     * uses it. With logcat on it runs twice, so any side effects inside it repeat.
     */
    override fun d(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            message.invoke().toString()
        }
        if (isLoggable(LogLevel.debug)) {
            FileWriter.verbose(
                tag, "", "", 0,
                threadId = Process.myTid(),
                message = message.invoke().toString()
            )
        }
    }

    override fun i(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message.invoke().toString())
        }
        // The lambda is invoked for the file only after this check passes, so a filtered-out info
        // call adds nothing to the file, though the logcat branch above may already have invoked
        // it.
        if (isLoggable(LogLevel.info)) {
            FileWriter.info(tag, "", "", 0, threadId = Process.myTid(), message = message.invoke().toString())
        }
    }

    override fun v(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            message.invoke().toString()
        }
        if (isLoggable(LogLevel.verbose)) {
            FileWriter.warn(
                tag, "", "", 0,
                threadId = Process.myTid(),
                message = message.invoke().toString()
            )
        }
    }

    override fun h(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message.invoke().toString())
        }
        FileWriter.errorWhenDebug(tag, "h5", "", 0, threadId = Process.myTid(), message = message.invoke().toString())
    }

    override fun m(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message.invoke().toString())
        }
        FileWriter.logMajor(tag, "", "", 0, threadId = Process.myTid(), message = message.invoke().toString())
    }

    override fun n(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message.invoke().toString())
        }
        FileWriter.logAnr(tag, "", "", 0, threadId = Process.myTid(), message = message.invoke().toString())
    }

    override fun w(tag: String, message: () -> Any) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.w(tag, message.invoke().toString())
        }
        FileWriter.error(tag, "", "", 0, threadId = Process.myTid(), message = message.invoke().toString())
    }

    /**
     * The file write below has no level check, so e always reaches the file. With logcat on, both
     * the message lambda and the stack trace string are built twice, once for each sink.
     */
    override fun e(tag: String, message: () -> Any, error: Throwable?) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            val msg = if (error != null) {
                message.invoke().toString() + " \nException occurs at " + Log.getStackTraceString(
                    error
                ) + " \n"
            } else {
                message.invoke().toString()
            }
            Log.e(tag, msg)
        }
        val msg = if (error != null) {
            message.invoke().toString() + " \nException occurs at " + Log.getStackTraceString(
                error
            ) + " \n"
        } else {
            message.invoke().toString()
        }
        FileWriter.debug(
            tag, "", "", 0,
            threadId = Process.myTid(), message = msg
        )
    }

    override fun d(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            // debug messages are not echoed to logcat
        }

        // The file write is the only output of this plain-string form, and it happens only when
        // the configured level admits debug.
        if (isLoggable(LogLevel.debug)) {
            FileWriter.verbose(tag, "", "", 0, threadId = Process.myTid(), message = message)
        }
    }

    override fun i(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }

        if (isLoggable(LogLevel.info)) {
            FileWriter.info(tag, "", "", 0, threadId = Process.myTid(), message = message)
        }
    }

    override fun v(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            // verbose messages are not echoed to logcat
        }

        // As in the other v forms, output depends entirely on isLoggable(LogLevel.verbose);
        // nothing goes to logcat.
        if (isLoggable(LogLevel.verbose)) {
            FileWriter.warn(tag, "", "", 0, threadId = Process.myTid(), message = message)
        }
    }

    override fun h(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }
        FileWriter.errorWhenDebug(tag, "h5", "", 0, threadId = Process.myTid(), message = message)
    }

    override fun m(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }

        FileWriter.logMajor(tag, "", "", 0, threadId = Process.myTid(), message = message)
    }

    override fun n(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }

        FileWriter.logAnr(tag, "", "", 0, threadId = Process.myTid(), message = message)
    }

    override fun w(tag: String, message: String) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.w(tag, message)
        }
        // Like the formatted and lambda forms of w, this form is written at every
        // configured level.
        FileWriter.error(tag, "", "", 0, threadId = Process.myTid(), message = message)
    }

    /**
     * Uses the same layout as the other e forms: the stack trace follows the message. The combined
     * text is built once for logcat and again for the file.
     */
    override fun e(tag: String, message: String, error: Throwable?) {
        if (logcatEnabled || FileWriter.isLoadFailed()) {
            Log.e(
                tag,
                if (error != null) "$message \nException occurs at ${Log.getStackTraceString(error)} \n" else message
            )
        }
        val msg = if (error != null) "$message \nException occurs at ${Log.getStackTraceString(error)} \n" else message

        FileWriter.debug(tag, "", "", 0, threadId = Process.myTid(), message = msg)

    }

    /**
     * Decides whether a d, i or v call is written by comparing priority with the level from
     * LogConfig, which is read fresh on each call. For the three known levels, a call passes when
     * the configured level is less than or equal to the call's level. For example, with the
     * configured level set to LogLevel.info, an info call passes because LogLevel.info <=
     * LogLevel.info.
     */
    private fun isLoggable(priority: Int): Boolean {
        val levelConfig = LogConfig.getLogLevel()
        // Any other priority returns true, so an unrecognised value is never filtered. Within this
        // class, callers pass only verbose, debug or info.
        return when (priority) {
            LogLevel.verbose -> levelConfig <= LogLevel.verbose
            LogLevel.debug -> levelConfig <= LogLevel.debug
            LogLevel.info -> levelConfig <= LogLevel.info
            else -> true
        }

    }

}

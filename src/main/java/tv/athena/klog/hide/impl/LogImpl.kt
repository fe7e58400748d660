/*
 * Implements ILog by sending each tagged message to Android logcat and to FileWriter, along with
 * the calling thread id from Process.myTid(). Every logging method first returns with no output
 * when KLog has a redirected log. The i, w, e, n, m and h methods then print to logcat when
 * logcatShown is set or FileWriter reports a load failure; d and v print nothing there. The file
 * write for the d, i and v families and the plain-string w is gated by isLevelLoggable against
 * LogConfig.logLevel, while the other w, e, n, m and h overloads write unconditionally.
 */
package tv.athena.klog.hide.impl

import android.os.Process
import android.util.Log
import tv.athena.klog.api.ILog
import tv.athena.klog.api.KLog
import tv.athena.klog.api.LogLevel
import tv.athena.klog.hide.writer.FileWriter
import tv.athena.util.RuntimeInfo
import tv.athena.util.extension.format

/**
 * Holds no buffer of its own: each call evaluates or formats its message and hands it straight to
 * Log and FileWriter, passing empty strings and 0 for the three writer fields after the tag.
 */
internal class LogImpl : ILog {

    /**
     * Whether logcat is shown, defaults to the runtime debug flag.
     */
    private var logcatShown: Boolean = RuntimeInfo.debug

    /**
     * return whether logging is redirected through KLog.
     */
    private fun isRedirected() = KLog.redirectedLog() != null

    /**
     * Returns true when the configured threshold is at or below the requested level, for verbose,
     * debug and info only. Any other level, such as LogLevel.warn, falls into the else branch and
     * is loggable whatever the config says.
     */
    private fun isLevelLoggable(logLevel: Int): Boolean {
        // Read on every call, so a change to LogConfig.logLevel applies to the next message
        // without rebuilding this object.
        val currentLevel = LogConfig.logLevel
        return when (logLevel) {
            LogLevel.verbose -> currentLevel <= LogLevel.verbose
            LogLevel.debug -> currentLevel <= LogLevel.debug
            LogLevel.info -> currentLevel <= LogLevel.info
            else -> true
        }
    }

    /**
     * Takes effect on the next call. It changes neither file output nor the logcat fallback taken
     * when FileWriter failed to load.
     */
    override fun logcatVisible(visible: Boolean) {
        logcatShown = visible
    }

    /**
     * 下面是日志部分
     */

    /* 一般日志 */
    override fun d(tag: String, message: () -> Any?) {
        // Checked before anything else, so while redirection is active a lambda message is never
        // evaluated.
        if (isRedirected()) return
        // Either condition alone is enough: logcat display switched on, or FileWriter reporting
        // that it failed to load.
        if (logcatShown || FileWriter.isLoadFailed()) {
            message().toString()
        }
        if (isLevelLoggable(LogLevel.debug)) {
            FileWriter.verbose(tag, "", "", 0, Process.myTid(), message().toString())
        }
    }

    override fun d(tag: String, message: String) {
        // The empty branch means a plain-string debug message never reaches logcat, even with
        // logcatShown true.
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            // no logcat output at this level
        }
        if (isLevelLoggable(LogLevel.debug)) {
            FileWriter.verbose(tag, "", "", 0, Process.myTid(), message)
        }
    }

    override fun i(tag: String, message: () -> Any?) {
        if (isRedirected()) return
        // The message lambda is invoked separately for logcat and for the file, so it can run
        // twice per call and should not rely on side effects or on returning the same text each
        // time.
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message().toString())
        }
        // The level test comes after the logcat branch, so logcat output from i does not depend on
        // LogConfig.logLevel.
        if (isLevelLoggable(LogLevel.info)) {
            FileWriter.info(tag, "", "", 0, Process.myTid(), message().toString())
        }
    }

    override fun i(tag: String, message: String) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }
        if (isLevelLoggable(LogLevel.info)) {
            FileWriter.info(tag, "", "", 0, Process.myTid(), message)
        }
    }

    override fun v(tag: String, message: () -> Any?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            message().toString()
        }
        if (isLevelLoggable(LogLevel.verbose)) {
            FileWriter.warn(tag, "", "", 0, Process.myTid(), message().toString())
        }
    }

    override fun v(tag: String, message: String) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            // no logcat output at this level
        }
        if (isLevelLoggable(LogLevel.verbose)) {
            FileWriter.warn(tag, "", "", 0, Process.myTid(), message)
        }
    }

    /* 警告 */
    override fun w(tag: String, message: () -> Any?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.w(tag, message().toString())
        }
        // Unlike the plain-string overload, no isLevelLoggable call guards this write. Both still
        // write, since warn falls into the always-true branch.
        FileWriter.error(tag, "", "", 0, Process.myTid(), message().toString())
    }

    override fun w(tag: String, message: String) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.w(tag, message)
        }
        if (isLevelLoggable(LogLevel.warn)) {
            FileWriter.error(tag, "", "", 0, Process.myTid(), message)
        }
    }

    /* 错误 */
    override fun e(tag: String, message: () -> Any?, error: Throwable?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            // With an error, the text is the message, a space and newline, the literal "Exception
            // occurs at", the full stack trace, and a trailing space and newline; for example,
            // "load" becomes "load \nException occurs at <trace> \n". With a null error the
            // message passes through unchanged.
            Log.e(tag, if (error != null) {
                message().toString() + " \nException occurs at " + Log.getStackTraceString(error) + " \n"
            } else {
                message().toString()
            })
        }
        // Written regardless of the configured level.
        FileWriter.debug(tag, "", "", 0, Process.myTid(), if (error != null) {
            // The same text is rebuilt for the file rather than reused, so the lambda runs again
            // and the stack trace is rendered a second time.
            message().toString() + " \nException occurs at " + Log.getStackTraceString(error) + " \n"
        } else {
            message().toString()
        })
    }

    override fun e(tag: String, message: String, error: Throwable?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.e(tag, if (error != null) {
                // Built the same way as the lambda overload, but the message string is used
                // directly, with no evaluation step.
                message + " \nException occurs at " + Log.getStackTraceString(error) + " \n"
            } else {
                message
            })
        }
        // Written regardless of the configured level.
        FileWriter.debug(tag, "", "", 0, Process.myTid(), if (error != null) {
            message + " \nException occurs at " + Log.getStackTraceString(error) + " \n"
        } else {
            message
        })
    }

    /**
     * Args are applied before the separator and stack trace are appended, so the trace is never read
     * as a format.
     */
    override fun e(tag: String, format: String, error: Throwable?, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.e(tag, if (error != null) {
                // Logcat always receives text already formatted with args, whether or not an error
                // is given.
                format.format(*args) + " \nException occurs at " + Log.getStackTraceString(error) + " \n"
            } else {
                format.format(*args)
            })
        }

        // The error branch alone decides which format string reaches the writer. Only the other
        // branch passes args through unchanged.
        if (error != null) {
            // Written regardless of the configured level.
            FileWriter.debugFormatted(
                tag, "", "", 0, Process.myTid(),
                format.format(*args) + " \nException occurs at " + Log.getStackTraceString(error) + " \n"
            )
        } else {
            FileWriter.debugFormatted(tag, "", "", 0, Process.myTid(), format, *args)
        }
    }

    override fun n(tag: String, message: () -> Any?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message().toString())
        }
        // The n, m and h families skip isLevelLoggable, so they reach the file at every configured
        // level. Their logcat line is printed at info priority.
        FileWriter.logAnr(tag, "", "", 0, Process.myTid(), message().toString())
    }

    override fun n(tag: String, message: String) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }
        FileWriter.logAnr(tag, "", "", 0, Process.myTid(), message)
    }

    override fun n(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            // Logcat gets the formatted text, while the file writer receives the format and args
            // separately.
            Log.i(tag, format.format(*args))
        }
        FileWriter.logAnrFormatted(tag, "", "", 0, Process.myTid(), format, *args)
    }

    override fun m(tag: String, message: () -> Any?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message().toString())
        }
        FileWriter.logMajor(tag, "", "", 0, Process.myTid(), message().toString())
    }

    override fun m(tag: String, message: String) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }
        FileWriter.logMajor(tag, "", "", 0, Process.myTid(), message)
    }

    override fun m(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }
        FileWriter.logMajorFormatted(tag, "", "", 0, Process.myTid(), format, *args)
    }

    override fun h(tag: String, message: () -> Any?) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message().toString())
        }
        // All three h overloads pass the fixed string "h5" as the second writer argument, where
        // the other methods pass an empty string.
        FileWriter.errorWhenDebug(tag, "h5", "", 0, Process.myTid(), message().toString())
    }

    override fun h(tag: String, message: String) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, message)
        }
        FileWriter.errorWhenDebug(tag, "h5", "", 0, Process.myTid(), message)
    }

    override fun h(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }
        FileWriter.errorWhenDebugFormatted(tag, "h5", "", 0, Process.myTid(), format, *args)
    }

    override fun d(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            format.format(*args)
        }
        if (isLevelLoggable(LogLevel.debug)) {
            // Gated the same way as the other d overloads: no logcat line, and a file write only
            // when debug passes isLevelLoggable.
            FileWriter.verboseFormatted(tag, "", "", 0, Process.myTid(), format, *args)
        }
    }

    override fun i(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.i(tag, format.format(*args))
        }
        if (isLevelLoggable(LogLevel.info)) {
            FileWriter.infoFormatted(tag, "", "", 0, Process.myTid(), format, *args)
        }
    }

    override fun v(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            format.format(*args)
        }
        if (isLevelLoggable(LogLevel.verbose)) {
            // Like the other v overloads, this writes to the file only when verbose passes
            // isLevelLoggable, and never to logcat.
            FileWriter.warnFormatted(tag, "", "", 0, Process.myTid(), format, *args)
        }
    }

    /**
     * No level check here; the plain-string overload checks the warn level, which always passes.
     */
    override fun w(tag: String, format: String, vararg args: Any) {
        if (isRedirected()) return
        if (logcatShown || FileWriter.isLoadFailed()) {
            Log.w(tag, format.format(*args))
        }
        FileWriter.errorFormatted(tag, "", "", 0, Process.myTid(), format, *args)
    }

}

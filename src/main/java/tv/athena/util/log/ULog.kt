/*
 * Logging entry point with two variants for each level: one takes a format string and arguments,
 * and a lazy one takes a lambda. Every call is handed to the settable uiLog when it is non-null.
 * Otherwise info, warn and error fall back to android.util.Log. Because ULog is an object, the one
 * uiLog is shared by all callers.
 */
package tv.athena.util.log

import android.util.Log
import tv.athena.util.extension.format

object ULog {

    /**
     * 外部通过此接口来实现将日志输出到UI控制台（悬浮框）中
     */
    var uiLog: UILog? = null

    @JvmStatic
    fun logDebug(tag: String, format: String, vararg args: Any?) {
        uiLog?.d(tag, format, *args) ?: format.format(*args)
    }

    @JvmStatic
    fun logDebugLazy(tag: String, message: () -> Any?) {
        uiLog?.d(tag, message) ?: message.toString()
    }

    @JvmStatic
    fun logError(tag: String, format: String, ex: Throwable? = null, vararg args: Any?) {
        // Without uiLog, args are applied before the stack trace is appended, e.g.
        // "x=%d" with 5 gives "x=5 \nException occurs at ...".
        uiLog?.e(tag, format, ex, *args) ?: Log.e(tag, ex?.let { format.format(*args).plus(" \nException occurs at ").plus(Log.getStackTraceString(it)) }
        ?: format.format(*args))
    }

    @JvmStatic
    fun logErrorLazy(tag: String, message: () -> Any?, ex: Throwable? = null) {
        // In the fallback the message lambda runs only here. When an exception is given, a
        // trailing " \n" follows the stack trace, which logError does not add.
        uiLog?.e(tag, message, ex) ?: Log.e(tag, ex?.let { message().toString().plus(" \nException occurs at ").plus(Log.getStackTraceString(ex)).plus(" \n") }
        ?: message().toString())
    }

    @JvmStatic
    fun logInfo(tag: String, format: String, vararg args: Any?) {
        uiLog?.i(tag, format, *args) ?: Log.i(tag, format.format(*args))
    }

    @JvmStatic
    fun logInfoLazy(tag: String, message: () -> Any?) {
        // With uiLog set, the lambda itself is passed on and is not called here.
        uiLog?.i(tag, message) ?: Log.i(tag, message().toString())
    }

    @JvmStatic
    fun logVerbose(tag: String, format: String, vararg args: Any?) {
        uiLog?.v(tag, format, *args) ?: format.format(*args)
    }

    @JvmStatic
    fun logVerboseLazy(tag: String, message: () -> Any?) {
        uiLog?.v(tag, message) ?: message.toString()
    }

    @JvmStatic
    fun logWarn(tag: String, format: String, vararg args: Any?) {
        uiLog?.w(tag, format, *args) ?: Log.w(tag, format.format(*args))
    }

    @JvmStatic
    fun logWarnLazy(tag: String, message: () -> Any?) {
        uiLog?.w(tag, message) ?: Log.w(tag, message().toString())
    }

}

/*
 * Routes log lines by level. info, debug and warn each make one call: the delegate's matching
 * method when one is set, else the android.util.Log call of that level. error also chooses by
 * whether a throwable came. Every alias below only forwards to these four, so one level's routing
 * is changed in one place.
 */
package tv.athena.live.beauty.utils

import android.util.Log
import tv.athena.live.beauty.core.api.ILogDelegate

/**
 * The beauty SDK's log facade: hands every line to the host's [ILogDelegate] once one is set, else to logcat.
 * The one-letter members are the names that the callers use: i logs info, d and v debug, w warns.
 */
object LogWrapper {

    /**
     * Null until setLogDelegate is called, and passing null later sends every level back to
     * logcat.
     */
    private var logDelegate: ILogDelegate? = null

    @JvmStatic
    fun setLogDelegate(logDelegate: ILogDelegate?) {
        this.logDelegate = logDelegate
    }

    @JvmStatic
    fun info(tag: String, msg: String) {
        logDelegate?.i(tag, msg) ?: Log.i(tag, msg)
    }

    @JvmStatic
    fun debug(tag: String, msg: String) {
        logDelegate?.d(tag, msg) ?: Log.d(tag, msg)
    }

    @JvmStatic
    fun warn(tag: String, msg: String) {
        logDelegate?.w(tag, msg) ?: Log.w(tag, msg)
    }

    @JvmStatic
    @JvmOverloads
    fun error(tag: String, msg: String, t: Throwable? = null) {
        // Read once, so the null check and the call below see the same delegate even if
        // setLogDelegate runs meanwhile.
        val delegate = logDelegate
        when {
            delegate == null -> Log.e(tag, msg, t)
            // Only the delegate path splits on t. The logcat path passes t on even when it is
            // null.
            t == null -> delegate.e(tag, msg)
            else -> delegate.e(tag, msg, t)
        }
    }

    @JvmStatic fun d(tag: String, msg: String) = debug(tag, msg)
    @JvmStatic fun i(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun v(tag: String, msg: String) = debug(tag, msg)
    @JvmStatic fun iLog(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun log(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun logInfo(tag: String, msg: String) = info(tag, msg)
    @JvmStatic fun logDebug(tag: String, msg: String) = debug(tag, msg)
    @JvmStatic fun w(tag: String, msg: String) = warn(tag, msg)
    @JvmStatic @JvmOverloads fun eLog(tag: String, msg: String, t: Throwable? = null) = error(tag, msg, t)
    @JvmStatic @JvmOverloads fun logError(tag: String, msg: String, t: Throwable? = null) = error(tag, msg, t)
    @JvmStatic fun exception(tag: String, msg: String, t: Throwable?) = error(tag, msg, t)
    @JvmStatic fun logException(tag: String, msg: String, t: Throwable?) = error(tag, msg, t)
    @JvmStatic fun errorWithThrowable(tag: String, msg: String, t: Throwable?) = error(tag, msg, t)
    @JvmStatic fun logErrorWithThrowable(tag: String, msg: String, t: Throwable?) = error(tag, msg, t)
}

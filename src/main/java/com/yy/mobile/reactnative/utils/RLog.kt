/*
 * Routes the container's log calls either to a host-installed ILog or, while none is set, to
 * android.util.Log. Each level checks logImpl once per call. Without an impl, the message is
 * formatted here with String.format. With one, the raw message and args are handed on and
 * formatting is left to the impl. error separates a trailing Throwable so it reaches Log.e or
 * errorWithThrowable as the throwable rather than as a format argument.
 */
package com.yy.mobile.reactnative.utils

import android.util.Log

/**
 * Log facade of the RN container. The host installs its [ILog] with [setLogImpl]; until then lines go to
 * android.util.Log.
 */
object RLog {

    /**
     * Gets the unformatted message plus its args; has no warn level, so warn is sent to trace.
     */
    interface ILog {
        fun verbose(tag: String?, msg: String?, vararg args: Any?)
        fun debug(tag: String?, msg: String?, vararg args: Any?)
        fun info(tag: String?, msg: String?, vararg args: Any?)
        fun trace(tag: String?, msg: String?, vararg args: Any?)
        fun error(tag: String?, msg: String?, vararg args: Any?)
        fun errorWithThrowable(tag: String?, msg: String?, tr: Throwable?, vararg args: Any?)
    }

    /**
     * Volatile so an impl installed on one thread is seen by log calls on any other.
     */
    @Volatile
    private var logImpl: ILog? = null

    @JvmStatic
    fun setLogImpl(impl: ILog?) {
        logImpl = impl
    }

    @JvmStatic
    fun verbose(tag: String?, msg: String?, vararg args: Any?) {
        // The elvis with return Unit.also logs through Log and leaves early when no impl is set.
        val impl = logImpl ?: return Unit.also { Log.v(tag, format(msg, args)) }
        impl.verbose(tag, msg, *args)
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?, vararg args: Any?) {
        val impl = logImpl ?: return Unit.also { Log.d(tag, format(msg, args)) }
        impl.debug(tag, msg, *args)
    }

    @JvmStatic
    fun info(tag: String?, msg: String?, vararg args: Any?) {
        val impl = logImpl ?: return Unit.also { Log.i(tag, format(msg, args)) }
        impl.info(tag, msg, *args)
    }

    @JvmStatic
    fun infoFormat(tag: String?, msg: String?, vararg args: Any?) = info(tag, msg, *args)

    @JvmStatic
    fun warn(tag: String?, msg: String?, vararg args: Any?) {
        val impl = logImpl ?: return Unit.also { Log.w(tag, format(msg, args)) }
        // Warnings reach a host impl as trace, because ILog has no warn method.
        impl.trace(tag, msg, *args)
    }

    /** The last argument, when it is a Throwable, is logged with its stack. */
    @JvmStatic
    fun error(tag: String?, msg: String?, vararg args: Any?) {
        // Example: error(t, "code %d", 5, ex) gives tr = ex and rest = [5]; a non-Throwable last
        // arg leaves args untouched.
        val tr = args.lastOrNull() as? Throwable
        val rest = if (tr != null) args.copyOfRange(0, args.size - 1) else args
        val impl = logImpl ?: return Unit.also { Log.e(tag, format(msg, rest), tr) }
        if (tr != null) impl.errorWithThrowable(tag, msg, tr, *rest) else impl.error(tag, msg, *rest)
    }

    @JvmStatic
    fun log(tag: String?, msg: String?) = info(tag, msg)

    @JvmStatic
    fun logFormat(tag: String?, msg: String?, vararg args: Any?) = info(tag, msg, *args)

    /**
     * Passes tr as the only vararg; a null tr stays in the args as a single null.
     */
    @JvmStatic
    fun logThrowable(tag: String?, msg: String?, tr: Throwable?) = error(tag, msg, tr)

    private fun format(msg: String?, args: Array<out Any?>): String {
        // With no args the message is returned unformatted, so a literal '%' in it survives.
        if (msg == null || args.isEmpty()) return msg ?: ""
        return try {
            String.format(msg, *args)
        } catch (e: Exception) {
            // A format mismatch, e.g. "%d" with "a", falls back to the message followed by the
            // args listed.
            msg + " " + args.contentToString()
        }
    }
}

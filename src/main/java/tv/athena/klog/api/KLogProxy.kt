/*
 * Static logging facade: every call forwards to the shared logger and does nothing while logger is
 * null. Each level has a plain, a format and a lazy form; format forms spread their varargs into
 * the logger call, and lazy forms hand the lambda on unevaluated, leaving whether it runs to the
 * logger. @JvmStatic lets Java call each one as a static method.
 */
package tv.athena.klog.api

object KLogProxy {
    /**
     * Calls made while this is still null are lost, not queued.
     */
    var logger: ILog? = null

    @JvmStatic
    fun warn(tag: String, message: String) {
        logger?.w(tag, message)
    }

    @JvmStatic
    fun warnFormat(tag: String, format: String, vararg args: Any) {
        logger?.w(tag, format, *args)
    }

    @JvmStatic
    fun warnLazy(tag: String, message: () -> Any) {
        logger?.w(tag, message)
    }

    @JvmStatic
    fun debug(tag: String, message: String) {
        logger?.d(tag, message)
    }

    @JvmStatic
    fun debugFormat(tag: String, format: String, vararg args: Any) {
        logger?.d(tag, format, *args)
    }

    @JvmStatic
    fun debugLazy(tag: String, message: () -> Any) {
        logger?.d(tag, message)
    }

    @JvmStatic
    fun error(tag: String, message: String) {
        logger?.e(tag, message)
    }

    @JvmStatic
    fun errorFormat(tag: String, format: String, error: Throwable? = null, vararg args: Any) {
        logger?.e(tag, format, error, *args)
    }

    @JvmStatic
    fun errorArgs(tag: String, format: String, vararg args: Any) {
        // Same call as errorFormat with no throwable, so every argument after format goes into
        // args.
        logger?.e(tag, format, null, *args)
    }

    @JvmStatic
    fun errorLazy(tag: String, message: () -> Any, error: Throwable? = null) {
        // Here the message lambda comes before the optional throwable, the reverse of errorFormat.
        logger?.e(tag, message, error)
    }


    @JvmStatic
    fun trace(tag: String, message: String) {
        // Trace forwards to the logger's h method.
        logger?.h(tag, message)
    }

    @JvmStatic
    fun traceFormat(tag: String, format: String, vararg args: Any) {
        logger?.h(tag, format, *args)
    }

    @JvmStatic
    fun traceLazy(tag: String, message: () -> Any) {
        logger?.h(tag, message)
    }


    @JvmStatic
    fun info(tag: String, message: String) {
        logger?.i(tag, message)
    }

    @JvmStatic
    fun infoFormat(tag: String, format: String, vararg args: Any) {
        logger?.i(tag, format, *args)
    }

    @JvmStatic
    fun infoLazy(tag: String, message: () -> Any) {
        logger?.i(tag, message)
    }


    @JvmStatic
    fun fatal(tag: String, message: String) {
        // Fatal forwards to the logger's m method.
        logger?.m(tag, message)
    }

    @JvmStatic
    fun fatalFormat(tag: String, format: String, vararg args: Any) {
        logger?.m(tag, format, *args)
    }

    @JvmStatic
    fun fatalLazy(tag: String, message: () -> Any) {
        logger?.m(tag, message)
    }



    @JvmStatic
    fun notice(tag: String, message: String) {
        // Notice forwards to the logger's n method.
        logger?.n(tag, message)
    }

    @JvmStatic
    fun noticeFormat(tag: String, format: String, vararg args: Any) {
        logger?.n(tag, format, *args)
    }

    @JvmStatic
    fun noticeLazy(tag: String, message: () -> Any) {
        logger?.n(tag, message)
    }


    @JvmStatic
    fun verbose(tag: String, message: String) {
        logger?.v(tag, message)
    }

    @JvmStatic
    fun verboseFormat(tag: String, format: String, vararg args: Any) {
        logger?.v(tag, format, *args)
    }

    @JvmStatic
    fun verboseLazy(tag: String, message: () -> Any) {
        logger?.v(tag, message)
    }
}

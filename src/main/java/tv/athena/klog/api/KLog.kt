package tv.athena.klog.api

/**
 * The static log facade: every call goes to [logger], which the log service installs when Axis
 * builds it, and is dropped while no logger is installed. Beside debug, info and verbose the tree
 * also calls their short names d, i and v; warn and error are only w and e. verboseFormat takes a
 * tag that may be null.
 */
object KLog {

    @JvmStatic
    var logger: ILog? = null

    private var redirected: ILog? = null

    @Suppress("UNCHECKED_CAST")
    private fun Array<out Any?>.plain() = this as Array<out Any>

    @JvmStatic
    fun redirectedLog(): ILog? = redirected

    @JvmStatic
    fun getLogDelegate(): ILog? = logger

    /* debug */
    @JvmStatic
    fun debug(tag: String, message: String?) {
        logger?.d(tag, message.toString())
    }

    @JvmStatic
    fun d(tag: String, message: String?) = debug(tag, message)

    @JvmStatic
    fun debugFormat(tag: String, format: String, vararg args: Any?) {
        logger?.d(tag, format, *args.plain())
    }

    /* info */
    @JvmStatic
    fun info(tag: String, message: String?) {
        logger?.i(tag, message.toString())
    }

    @JvmStatic
    fun i(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun infoFormat(tag: String, format: String, vararg args: Any?) {
        logger?.i(tag, format, *args.plain())
    }

    @JvmStatic
    fun infoLazy(tag: String, message: () -> Any?) {
        logger?.i(tag, message)
    }

    /* verbose */
    @JvmStatic
    fun verbose(tag: String, message: String?) {
        logger?.v(tag, message.toString())
    }

    @JvmStatic
    fun v(tag: String, message: String?) = verbose(tag, message)

    @JvmStatic
    fun v(tag: String, format: String, vararg args: Any?) {
        logger?.v(tag, format, *args.plain())
    }

    @JvmStatic
    fun verboseFormat(tag: String?, format: String, vararg args: Any?) = v(tag ?: "", format, *args)

    /* warn */
    @JvmStatic
    fun w(tag: String, message: String?) {
        logger?.w(tag, message.toString())
    }

    @JvmStatic
    fun w(tag: String, format: String, vararg args: Any?) {
        logger?.w(tag, format, *args.plain())
    }

    /* error */
    @JvmStatic
    fun e(tag: String, message: String?) {
        logger?.e(tag, message.toString(), null)
    }

    @JvmStatic
    fun e(tag: String, message: String?, error: Throwable?) {
        logger?.e(tag, message.toString(), error)
    }

    @JvmStatic
    fun e(tag: String, format: String, error: Throwable?, vararg args: Any?) {
        logger?.e(tag, format, error, *args.plain())
    }

    @JvmStatic
    fun errorFormat(tag: String, format: String, vararg args: Any?) {
        logger?.e(tag, format, null, *args.plain())
    }

    @JvmStatic
    fun errorLazy(tag: String, message: () -> Any?, error: Throwable?) {
        logger?.e(tag, message, error)
    }

    @JvmStatic
    fun errorLazy(tag: String, message: () -> Any?) = errorLazy(tag, message, null)
}

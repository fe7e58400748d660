package tv.athena.klog.api

/**
 * One logger: plain, lazy and formatted messages per level. d/i/v/w are debug, info, verbose and warn;
 * e is error (with an optional throwable); n is notice (ANR file), m is fatal (major file), h is trace (H5).
 */
interface ILog {
    fun logcatVisible(visible: Boolean)

    fun d(tag: String, message: () -> Any?)
    fun d(tag: String, message: String)
    fun d(tag: String, format: String, vararg args: Any)

    fun i(tag: String, message: () -> Any?)
    fun i(tag: String, message: String)
    fun i(tag: String, format: String, vararg args: Any)

    fun v(tag: String, message: () -> Any?)
    fun v(tag: String, message: String)
    fun v(tag: String, format: String, vararg args: Any)

    fun w(tag: String, message: () -> Any?)
    fun w(tag: String, message: String)
    fun w(tag: String, format: String, vararg args: Any)

    fun e(tag: String, message: () -> Any?, error: Throwable?)
    fun e(tag: String, message: String, error: Throwable? = null)
    fun e(tag: String, format: String, error: Throwable?, vararg args: Any)

    fun n(tag: String, message: () -> Any?)
    fun n(tag: String, message: String)
    fun n(tag: String, format: String, vararg args: Any)

    fun m(tag: String, message: () -> Any?)
    fun m(tag: String, message: String)
    fun m(tag: String, format: String, vararg args: Any)

    fun h(tag: String, message: () -> Any?)
    fun h(tag: String, message: String)
    fun h(tag: String, format: String, vararg args: Any)
}

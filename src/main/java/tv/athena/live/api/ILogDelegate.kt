package tv.athena.live.api

/**
 * Where the live SDK's logs (ALog, NLog) go once the host sets it.
 */
interface ILogDelegate {
    fun v(tag: String, msg: String)
    fun v(tag: String, fmt: String, vararg args: Any?)
    fun d(tag: String, msg: String)
    fun d(tag: String, msg: String, t: Throwable?)
    fun d(tag: String, fmt: String, vararg args: Any?)
    fun i(tag: String, msg: String)
    fun i(tag: String, fmt: String, vararg args: Any?)
    fun w(tag: String, msg: String)
    fun w(tag: String, fmt: String, vararg args: Any?)
    fun e(tag: String, msg: String, t: Throwable?)
    fun e(tag: String, fmt: String, vararg args: Any?)
}

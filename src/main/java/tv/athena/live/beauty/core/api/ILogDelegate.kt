/*
 * Logging bridge to the host's logger. The vararg overloads pass extra arguments along with the
 * message, and one error overload also carries a Throwable.
 */
package tv.athena.live.beauty.core.api

/**
 * 指定工程的logUtil代理
 */
interface ILogDelegate {
    fun w(tag: String, msg: String, vararg args: Any)
    fun i(tag: String, msg: String, vararg args: Any)
    fun d(tag: String, msg: String, vararg args: Any)
    fun d(tag: String, msg: String)
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, t: Throwable)
}

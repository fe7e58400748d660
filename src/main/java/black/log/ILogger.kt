/*
 * Declares a logging contract with verbose, debug, info, warning and error levels; errors can
 * carry a throwable.
 */
package black.log

interface ILogger {
    fun d(tag: String, message: String?)
    fun v(tag: String, message: String?)
    fun i(tag: String, message: String?)
    fun w(tag: String, message: String?)
    fun e(tag: String, message: String?)
    fun e(tag: String, message: String?, throwable: Throwable)
    fun e(tag: String, throwable: Throwable)
}

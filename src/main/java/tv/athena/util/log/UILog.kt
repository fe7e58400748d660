package tv.athena.util.log

/**
 * Where ULog sends its lines once set; without one ULog writes to logcat.
 */
interface UILog {
    fun d(tag: String, format: String, vararg args: Any?)
    fun d(tag: String, message: () -> Any?)
    fun e(tag: String, format: String, ex: Throwable?, vararg args: Any?)
    fun e(tag: String, message: () -> Any?, ex: Throwable?)
    fun i(tag: String, format: String, vararg args: Any?)
    fun i(tag: String, message: () -> Any?)
    fun v(tag: String, format: String, vararg args: Any?)
    fun v(tag: String, message: () -> Any?)
    fun w(tag: String, format: String, vararg args: Any?)
    fun w(tag: String, message: () -> Any?)
}

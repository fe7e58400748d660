/*
 * Checks a local media file, either by suspending or by blocking, and returns a code with an
 * optional message.
 */
package tv.athena.live.beauty.core.api

/**
 * 图片检查
 */
interface IMediaFileChecker {

    /**
     * 异步图片检查
     */
    suspend fun check(localFilePath: String): CheckResult

    /**
     * 同步阻塞检查
     */
    @Throws(InterruptedException::class)
    fun checkSync(localFilePath: String): CheckResult

    /**
     * The code and message stay private and are read through errorCode and message; data-class
     * equality still compares both.
     */
    data class CheckResult(private val code: Int, private val msg: String?) {
        val errorCode: Int
            get() = code
        val message: String?
            get() = msg
    }
}

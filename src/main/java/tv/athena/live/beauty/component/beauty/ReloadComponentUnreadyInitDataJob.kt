/*
 * Wraps a suspend lambda; run calls it and returns its result.
 */
package tv.athena.live.beauty.component.beauty

/**
 * 执行重新加载任务并返回其结果
 */
internal class ReloadComponentUnreadyInitDataJob(private val reloadJob: suspend () -> Any?) {
    suspend fun run(): Any? {
        return reloadJob()
    }
}

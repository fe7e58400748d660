/*
 * Suspending YyOvoConfigImpl extension, visible only within its module, that just calls
 * loadStep2().
 */
package tv.athena.live.beauty.core.data.impl

/**
 *  获取美颜配置的第二步
 */
internal suspend fun YyOvoConfigImpl.fetchDataStep2() {
    loadStep2()
}

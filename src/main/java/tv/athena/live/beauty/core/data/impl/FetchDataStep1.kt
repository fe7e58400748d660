/*
 * Suspending YyOvoConfigImpl extension, visible only within its module, that just calls
 * loadStep1().
 */
package tv.athena.live.beauty.core.data.impl

/**
 *  获取美颜配置的第一步
 */
internal suspend fun YyOvoConfigImpl.fetchDataStep1() {
    loadStep1()
}

/*
 * Suspending YyOvoConfigImpl extension, visible only within its module, that just calls
 * loadStep5().
 */
package tv.athena.live.beauty.core.data.impl

/**
 * 获取美颜配置的第五步
 */
internal suspend fun YyOvoConfigImpl.fetchDataStep5() {
    loadStep5()
}

/*
 * Suspending YyOvoConfigImpl extension, visible only within its module, that just calls
 * loadStep4().
 */
package tv.athena.live.beauty.core.data.impl

/**
 * 获取美颜配置的第四步
 */
internal suspend fun YyOvoConfigImpl.fetchDataStep4() {
    loadStep4()
}

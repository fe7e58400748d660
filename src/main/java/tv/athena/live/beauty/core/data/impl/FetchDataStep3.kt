/*
 * Suspending YyOvoConfigImpl extension, visible only within its module, that just calls
 * loadStep3().
 */
package tv.athena.live.beauty.core.data.impl

/**
 * 获取美颜配置的第三步
 */
internal suspend fun YyOvoConfigImpl.fetchDataStep3() {
    loadStep3()
}

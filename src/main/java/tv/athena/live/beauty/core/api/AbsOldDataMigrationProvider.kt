/*
 * Default migration provider that reports no legacy data path; subclasses override it to return
 * one.
 */
package tv.athena.live.beauty.core.api

open class AbsOldDataMigrationProvider {
    /**
     * 获取旧版本遗留数据的路径
     */
    open fun getLegacyDataPath(): String? = null
}

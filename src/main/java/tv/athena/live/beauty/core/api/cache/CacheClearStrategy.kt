/*
 * Models four cache-clearing requests as a sealed set. Two carry a number: an age threshold in
 * days, or a byte count to delete. The other two are parameterless singletons. Because the set is
 * closed, a `when` over it can be exhaustive, and adding a case forces those branches to handle
 * it.
 */
package tv.athena.live.beauty.core.api.cache

sealed interface CacheClearStrategy {
    /**
     * 超时清除
     */
    class TimeoutClear(
        val overdueThresholdInDay: Long // in Day
    ) : CacheClearStrategy {
        override fun toString(): String {
            return "TimeClear(overdueThresholdInDay=$overdueThresholdInDay)"
        }
    }

    /**
     * lru清除
     */
    class LruClear(
        val needDeleteSizeInBytes: Long
    ) : CacheClearStrategy {
        override fun toString(): String {
            return "LruClear(needDeleteSizeInBytes=$needDeleteSizeInBytes)"
        }
    }

    /**
     * 全部可删除项清除
     */
    object AllCanDeleteClear : CacheClearStrategy {
        /**
         * As objects, each of these strategies is one shared instance, matched by identity rather
         * than by fields.
         */
        override fun toString(): String {
            return "AllCanDeleteClear"
        }
    }

    /**
     * 全部清除
     */
    object AllClear : CacheClearStrategy {
        override fun toString(): String {
            return "AllClear"
        }
    }
}

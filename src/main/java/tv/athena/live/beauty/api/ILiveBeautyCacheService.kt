package tv.athena.live.beauty.api

import android.content.Context
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy

/**
 * The beauty SDK's effect cache, for a host's "clear cache" setting: its deletable size and clearing it by a
 * strategy. Bound through Axis (LiveBeautyCacheService).
 */
interface ILiveBeautyCacheService {

    /**
     * Deletes cached effect files of the mode by the strategy; the result is the helper's code, null on failure.
     */
    suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int?

    /**
     * Bytes that clearing could free for the mode.
     */
    suspend fun getCanDeleteCacheSizeInBytes(context: Context, beautyMode: BeautyMode): Long?

    fun setLogDelegate(logDelegate: ILogDelegate)
}

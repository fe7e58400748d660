/*
 * Serves beauty cache requests by logging each one through LogWrapper and delegating clearing and
 * size queries to LiveBeautyCacheHelper. It is registered as the ILiveBeautyCacheService
 * implementation via @ServiceRegister. setLogDelegate hands the caller's ILogDelegate to
 * LogWrapper.
 */
package tv.athena.live.beauty

import android.content.Context
import androidx.annotation.Keep
import tv.athena.annotation.ServiceRegister
import tv.athena.live.beauty.api.ILiveBeautyCacheService
import tv.athena.live.beauty.core.api.ILogDelegate
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.utils.LogWrapper

@Keep
@ServiceRegister(serviceInterface = ILiveBeautyCacheService::class)
class LiveBeautyCacheService : ILiveBeautyCacheService {

    companion object {
        private const val TAG = "LiveBeautyCacheService"

    }

    /**
     * Logs the mode and strategy first, then suspends for the helper's work. The helper's Int? is
     * returned unchanged, including null.
     */
    override suspend fun clearBeautyCache(
        context: Context,
        beautyMode: BeautyMode,
        cacheClearStrategy: CacheClearStrategy
    ): Int? {
        LogWrapper.info(
            TAG,
            "[clearBeautyCache] beautyMode:${beautyMode}，cacheClearStrategy:${cacheClearStrategy}"
        )
        return LiveBeautyCacheHelper.clearBeautyCache(context, beautyMode, cacheClearStrategy)
    }


    /**
     * Returns the helper's byte count for the given mode unchanged, which may be null.
     */
    override suspend fun getCanDeleteCacheSizeInBytes(
        context: Context,
        beautyMode: BeautyMode
    ): Long? {

        LogWrapper.info(
            TAG,
            "[getCanDeleteCacheSizeInBytes] beautyMode:${beautyMode}"
        )
        return LiveBeautyCacheHelper.getCanDeleteCacheSizeInBytes(
            context,
            beautyMode
        )
    }


    /**
     * The delegate is handed to LogWrapper before logging, so this call's own info line is issued
     * after the switch.
     */
    override fun setLogDelegate(logDelegate: ILogDelegate) {
        LogWrapper.setLogDelegate(logDelegate)
        LogWrapper.info(
            TAG,
            "[setLogDelegate]"
        )
    }

}

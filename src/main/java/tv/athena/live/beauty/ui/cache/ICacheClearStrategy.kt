package tv.athena.live.beauty.ui.cache

import android.content.Context
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy

/**
 * 清理缓存的的策略
 */
interface ICacheClearStrategy {


    /**
     * 清理缓存
     * @param context 上下文对象
     * @param beautyMode 美颜模式，包含所有的美颜
     * @param cacheClearStrategy  cacheClearStrategy 不同的清理策略
     */
    suspend fun clearBeautyCache(context: Context, beautyMode: BeautyMode, cacheClearStrategy: CacheClearStrategy): Int
}

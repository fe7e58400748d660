/*
 * Wipes a beauty mode's whole effect cache by recursively deleting every direct child of the cache
 * root directory, then clears the stored effect use-time record. The root path comes from
 * LiveBeautyCacheHelper, and the work runs on the IO dispatcher. The passed strategy object is not
 * read at all. The result is 2 when the root is missing or is not a directory, and 0 otherwise.
 */
package tv.athena.live.beauty.ui.cache

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.deleteFile
import tv.athena.live.beauty.utils.getSharedPreferences

/**
 * [CacheClearStrategy.AllClear] 清理缓存的策略实现
 */
internal class AllClearStrategyImpl : ICacheClearStrategy {
    private companion object {
        private const val TAG = "AllClearStrategyImpl"
    }

    override suspend fun clearBeautyCache(
        context: Context,
        beautyMode: BeautyMode,
        cacheClearStrategy: CacheClearStrategy
    ): Int {
        return withContext(Dispatchers.IO) {
            val cacheRootDirectory = File(LiveBeautyCacheHelper.getCacheRootPath(context, beautyMode))

            if (!cacheRootDirectory.exists()) {
                LogWrapper.info(
                    TAG,
                    "[clearBeautyCache] cacheRootDirectory is not exists, ignore!"
                )
                return@withContext 2
            }
            // A plain file at the root path is left in place and reported with the same code 2 as
            // a missing root.
            if (!cacheRootDirectory.isDirectory) {
                LogWrapper.info(
                    TAG,
                    "[clearBeautyCache] cacheRootDirectory is not a directory, ignore!"
                )
                return@withContext 2
            }
            // listFiles can return null, for example on an I/O error. A null array and an empty
            // array both skip deletion and the preference reset, and the method still returns 0.
            val effectDirectories = cacheRootDirectory.listFiles()
            LogWrapper.i(TAG, "[clearBeautyCache] effectDirectories.size:${effectDirectories?.size}")
            if (effectDirectories?.isNotEmpty() == true) {
                // After the loop, the use-time key is written as null, which SharedPreferences
                // treats as removing it. This happens even if every child failed to delete, and
                // the outer catch covers a failure in that write.
                try {
                    for (effectDirectory in effectDirectories) {
                        LogWrapper.info(
                            TAG,
                            "[clearBeautyCache] start delete directory:${effectDirectory.name}==="
                        )
                        // A failing child is logged and skipped, so the remaining children are
                        // still deleted.
                        try {
                            deleteFile(effectDirectory, true)
                        } catch (e: Exception) {
                            LogWrapper.error(
                                TAG,
                                "[clearBeautyCache] deleteFile:${effectDirectory.name}, " +
                                        "error:",
                                e
                            )
                        }
                        LogWrapper.info(
                            TAG,
                            "[clearBeautyCache] end delete directory:${effectDirectory.name}==="
                        )
                    }
                    // 清除本地记录的使用时间
                    getSharedPreferences(context, beautyMode)
                        .edit()
                        .putString("sp_key_effect_use_time", null)
                        .apply()
                } catch (e: Exception) {
                    LogWrapper.error(TAG, "[clearBeautyCache] delete effectDirectories error", e)
                }
            }

            LogWrapper.info(TAG, "[clearBeautyCache] clear finish")
            return@withContext 0
        }
    }
}

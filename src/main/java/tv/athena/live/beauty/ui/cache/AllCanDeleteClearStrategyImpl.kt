/*
 * Deletes the effect directories that LiveBeautyCacheHelper reports as deletable for one beauty
 * mode. It then rewrites the stored effect use-time JSON without their entries. Both the directory
 * list and the JSON come from that helper, and the edited JSON is saved back to the mode's shared
 * preferences. All work runs on the IO dispatcher. The result is 2 when there is nothing to delete
 * and 0 otherwise.
 */
package tv.athena.live.beauty.ui.cache

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.deleteFile
import tv.athena.live.beauty.utils.getSharedPreferences

/**
 * [CacheClearStrategy.AllCanDeleteClear] 清理缓存的策略实现
 */
internal class AllCanDeleteClearStrategyImpl : ICacheClearStrategy {
    private companion object {
        private const val TAG = "AllCanDeleteClearStrategyImpl"
    }

    override suspend fun clearBeautyCache(
        context: Context,
        beautyMode: BeautyMode,
        cacheClearStrategy: CacheClearStrategy
    ): Int {
        return withContext(Dispatchers.IO) {
            // The cast throws ClassCastException for any other CacheClearStrategy subtype, so
            // callers must route only AllCanDeleteClear here.
            cacheClearStrategy as CacheClearStrategy.AllCanDeleteClear

            val canDeleteFiles = LiveBeautyCacheHelper.getCanDeleteFiles(context, beautyMode)
            // A null list and an empty list are handled the same way: nothing is deleted,
            // preferences are not touched and 2 is returned.
            if (canDeleteFiles.isNullOrEmpty()) {
                LogWrapper.info(TAG, "[clearBeautyCache] canDeleteFiles is empty, ignore!")
                return@withContext 2
            }

            var effectUseTimeJson = LiveBeautyCacheHelper.getEffectUseTimeMapJSONObject(context, beautyMode)
            try {
                for (effectDirectory in canDeleteFiles) {
                    LogWrapper.info(
                        TAG,
                        "[clearBeautyCache] start delete directory:${effectDirectory.absolutePath}==="
                    )
                    // Each directory has its own try, so one failure does not stop the loop. Its
                    // use-time entry is removed only if deleteFile returned normally. For example,
                    // with three directories where the second throws, entries one and three are
                    // removed and entry two stays.
                    try {
                        deleteFile(effectDirectory, true)
                        effectUseTimeJson?.remove(effectDirectory.name)
                    } catch (e: Exception) {
                        LogWrapper.error(
                            TAG,
                            "[clearBeautyCache] deleteFile:${effectDirectory.absolutePath}, error:",
                            e
                        )
                    }
                    LogWrapper.info(
                        TAG,
                        "[clearBeautyCache] end delete directory:${effectDirectory.name}==="
                    )
                }

                // 保存删除后的使用时间记录
                var afterDeleteUseTimeJson = effectUseTimeJson.toString()
                // apply writes the edited JSON back under the same key the use-time map is read
                // from.
                getSharedPreferences(context, beautyMode)
                    .edit()
                    .putString("sp_key_effect_use_time", afterDeleteUseTimeJson)
                    .apply()
                LogWrapper.info(
                    TAG,
                    "[clearBeautyCache] afterDeleteUseTimeJson:${afterDeleteUseTimeJson}"
                )

            } catch (e: Exception) {
                LogWrapper.error(TAG, "[clearBeautyCache] delete effectDirectories error", e)
            }

            LogWrapper.info(TAG, "[clearBeautyCache] clear finish")
            // 0 is returned even when some deletes failed, because failures are only logged.
            return@withContext 0
        }
    }
}

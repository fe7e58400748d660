/*
 * Deletes cached beauty-effect directories whose last recorded use is older than a threshold in
 * days, except names on an ignore list. In one pass, clearBeautyCache loads the candidate
 * directories and the use-time JSON, collects the stale keys, subtracts the ignore list, and
 * matches the rest to candidate directories by name. It deletes each match, removes its key, and
 * persists the remaining JSON. It returns 2 when there are no candidates and 3 when the map is
 * missing, unreadable or has no stale key. Otherwise it returns 0, including when the outer catch
 * handled an exception.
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
 * 超时未使用时间清理策略的清理器
 */
class TimeoutClearStrategyImpl : ICacheClearStrategy {
    companion object {
        private const val TAG = "TimeoutClearStrategyImpl"
    }

    override suspend fun clearBeautyCache(context: Context,
                                          beautyMode: BeautyMode,
                                          cacheClearStrategy: CacheClearStrategy): Int {

        return withContext(Dispatchers.IO) {
            // This try also encloses the cast below, so a wrong strategy subtype is logged here
            // and the method still returns 0.
            try {
                // The do-while(false) runs exactly once. Early returns leave withContext directly,
                // and the break at the end falls through to the final return.
                do {
                    cacheClearStrategy as CacheClearStrategy.TimeoutClear

                    // 获取能够被清理的文件
                    val canDeleteFiles = LiveBeautyCacheHelper.getCanDeleteFiles(context, beautyMode)
                    if (canDeleteFiles.isNullOrEmpty()) {
                        LogWrapper.info(TAG, "[clearBeautyCache] canDeleteFiles is empty, ignore!")
                        return@withContext 2
                    } else {
                        LogWrapper.info(TAG, "[clearBeautyCache] effectDirectories.size:${canDeleteFiles.size}")
                    }

                    val effectUseTimeMap = LiveBeautyCacheHelper.getEffectUseTimeMapJSONObject(context, beautyMode)
                    if (effectUseTimeMap == null) {
                        LogWrapper.info(TAG, "[clearBeautyCache] no effectUseTimeMapJSONObject, ignore!")
                        return@withContext 3
                    }

                    // 转换 overdueThresholdDay 为 超时阈值
                    val overdueThresholdMillis = 24L * cacheClearStrategy.overdueThresholdInDay *
                            60 * 60 * 1000

                    // The threshold is days×24×60×60×1000, and the leading 24L keeps the product
                    // in Long. For example, 7 days gives 604,800,000 ms.
                    LogWrapper.info(TAG, "beautyMode:$beautyMode, " +
                            "overdueThreshold:${cacheClearStrategy}.overdueThreshold, " +
                            "overdueThresholdMillis:$overdueThresholdMillis")

                    // 收集超时的美颜特效
                    val overdueThresholdEffectList = linkedSetOf<String>()
                    try {
                        // The time is read once, so every key is judged against the same instant.
                        // The test is strict: an entry exactly at the threshold is kept. Example:
                        // with a 1-day threshold, a use 2 days ago (172,800,000 ms) is stale. A
                        // missing or non-numeric time reads as 0 and counts as stale.
                        val currentTimeMillis = System.currentTimeMillis()
                        val keys = effectUseTimeMap.keys()
                        for (key in keys) {
                            val useTime = effectUseTimeMap.optLong(key)
                            if ((currentTimeMillis - useTime) > overdueThresholdMillis) {
                                overdueThresholdEffectList.add(key)
                            }
                        }
                    } catch (e: Exception) {
                        LogWrapper.error(TAG, "[clearBeautyCache] parse effectUseTimeMapJSONObject error:", e)
                        return@withContext 3
                    }
                    LogWrapper.info(TAG, "[clearBeautyCache] overdueThresholdEffectList:$overdueThresholdEffectList")

                    if (overdueThresholdEffectList.isNullOrEmpty()) {
                        LogWrapper.info(TAG, "[clearBeautyCache] no overdueThresholdEffectList, ignore!")
                        return@withContext 3
                    }

                    // 统一收集这些白名单
                    val allIgnoreList: LinkedHashSet<String> = linkedSetOf<String>()
                    // Names on this list are never deleted, even when stale.
                    allIgnoreList.addAll(LiveBeautyCacheHelper.getIgnoreClearDirectory(context, beautyMode))

                    LogWrapper.info(TAG, "[clearBeautyCache] allIgnoreList:$allIgnoreList")

                    // The set difference keeps the stale keys in their original order.
                    val canDeleteEffectList = overdueThresholdEffectList - allIgnoreList
                    LogWrapper.info(TAG, "[clearBeautyCache] canDeleteEffectList:$canDeleteEffectList")

                    val canDeleteDirectories = arrayListOf<File>()
                    // Only candidate directories whose name is a stale, non-ignored key are
                    // deleted. Stale keys with no matching directory stay in the map.
                    for (file in canDeleteFiles) {
                        if (canDeleteEffectList.contains(file.name)) {
                            canDeleteDirectories.add(file)
                        }
                    }

                    LogWrapper.info(TAG, "[clearBeautyCache] canDeleteDirectories.size:${canDeleteDirectories.size}")

                    // 从磁盘清理掉这些资源，并从 use time 中剔除这些 key
                    for (fileDirectory in canDeleteDirectories) {
                        LogWrapper.info(TAG, "[clearBeautyCache] start delete directory:" +
                                "${fileDirectory.absolutePath}===")
                        try {
                            // The key is removed only after deleteFile returns without throwing,
                            // so a failed directory stays tracked and will be considered again on
                            // a later call.
                            deleteFile(fileDirectory, true)
                            effectUseTimeMap.remove(fileDirectory.name)
                        } catch (e: Exception) {
                            LogWrapper.error(TAG, "[clearBeautyCache] " +
                                    "delete directory:${fileDirectory.absolutePath}, error:", e)
                        }
                        LogWrapper.info(TAG, "[clearBeautyCache] end delete directory:${fileDirectory.name}===")
                    }

                    // 保存删除了文件后的文件使用时间
                    val afterDeleteUseTimeJson = effectUseTimeMap.toString()
                    // The map is written back even if every deletion failed. apply() writes
                    // asynchronously.
                    getSharedPreferences(context, beautyMode)
                        .edit()
                        .putString("sp_key_effect_use_time", afterDeleteUseTimeJson)
                        .apply()
                    LogWrapper.info(TAG, "[clearBeautyCache] afterDeleteUseTimeJson:$afterDeleteUseTimeJson")

                    LogWrapper.info(TAG,"[clearBeautyCache] clear finish")
                    break
                } while (false)
            } catch (e: Exception) {
                LogWrapper.error(TAG, "[clearBeautyCache] error:", e)
            }

            // Reached after the break, or after the outer catch has logged an exception.
            return@withContext 0
        }

    }

}

/*
 * Frees beauty-effect cache space by deleting candidate directories, least recently used first,
 * until the freed bytes reach the strategy's target. clearBeautyCache gets the candidate
 * directories and the use-time JSON from LiveBeautyCacheHelper, sorts the candidates with
 * compareUseTime, and deletes them in that order while summing their sizes. It then writes the
 * trimmed JSON back to shared preferences. It returns 2 when there are no candidates, 3 when there
 * is no use-time map, and 0 otherwise.
 */
package tv.athena.live.beauty.ui.cache

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.cache.CacheClearStrategy
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.deleteFile
import tv.athena.live.beauty.utils.getFileSizeInBytes
import tv.athena.live.beauty.utils.getSharedPreferences

/**
 * lru策略清理实现
 */
class LruClearStrategyImpl : ICacheClearStrategy {
    companion object {
        private const val TAG = "LruClearStrategyImpl"
    }

    override suspend fun clearBeautyCache(
        context: Context,
        beautyMode: BeautyMode,
        cacheClearStrategy: CacheClearStrategy
    ): Int {

        return withContext(Dispatchers.IO) {
            // This cast sits outside any try, so passing another CacheClearStrategy subtype throws
            // ClassCastException to the caller. After the cast, needDeleteSizeInBytes can be read.
            cacheClearStrategy as CacheClearStrategy.LruClear

            // 获取能够被清理的文件
            val canDeleteFiles = LiveBeautyCacheHelper.getCanDeleteFiles(context, beautyMode)
            if (canDeleteFiles.isNullOrEmpty()) {
                LogWrapper.info(TAG, "[clearBeautyCache] canDeleteFiles is empty, ignore!")
                return@withContext 2
            }

            // 按照使用时间排序
            val effectUseTimeMap = LiveBeautyCacheHelper.getEffectUseTimeMapJSONObject(context, beautyMode)
            if (effectUseTimeMap == null) {
                LogWrapper.info(TAG, "[clearBeautyCache] no effectUseTimeMapJSONObject, ignore!")
                return@withContext 3
            }

            LogWrapper.info(TAG, "[clearBeautyCache] canDeleteFiles.size:${canDeleteFiles.size}")

            for (file in canDeleteFiles) {
                LogWrapper.info(TAG, "[clearBeautyCache] before sort, file:${file.name}")
            }
            // The sort is in place. Directories with a recorded time come first, oldest first, and
            // untracked ones go last. Example: a=100, b=50, c absent sorts as b, a, c.
            canDeleteFiles.sortWith(Comparator { file1, file2 ->
                compareUseTime(effectUseTimeMap, file1, file2)
            })

            // 循环清理文件
            var deleteIndex = 0
            // Counts only the bytes of directories whose size query and deletion both finished
            // without an exception.
            var deleteSumSize = 0L
            for (fileDirectory in canDeleteFiles) {
                // Missing directories still advance deleteIndex, so logged indexes match positions
                // in the sorted list.
                if (!fileDirectory.exists()) {
                    LogWrapper.info(TAG, "[clearBeautyCache] directory${fileDirectory.name} not exists, ignore!")
                    deleteIndex++
                    continue
                }
                when {
                    // Once the target is reached, the remaining directories are kept and only
                    // logged. Example: target 100 with sizes 60, 50 and 30 deletes the first two
                    // (sum 110) and keeps the third.
                    deleteSumSize >= cacheClearStrategy.needDeleteSizeInBytes -> {
                        try {
                            val directorySize = getFileSizeInBytes(fileDirectory)
                            LogWrapper.info(TAG, "[clearBeautyCache] keep directory" +
                                    "${fileDirectory.absolutePath} not be delete, " +
                                    "index:$deleteIndex, directorySize:$directorySize, " +
                                    "useTime:${effectUseTimeMap.optLong(fileDirectory.name)}")
                        } catch (e: Exception) {
                            LogWrapper.error(TAG, "[clearBeautyCache] query directory:" +
                                    "${fileDirectory.absolutePath} error", e)
                        }
                    }
                    else -> {
                        try {
                            // The size is read before deletion. If either call throws, the sum is
                            // not increased and the key stays in the map.
                            val directorySize = getFileSizeInBytes(fileDirectory)
                            deleteFile(fileDirectory, true)
                            deleteSumSize += directorySize
                            LogWrapper.info(TAG, "[clearBeautyCache] need delete directory" +
                                    "${fileDirectory.absolutePath}, index:$deleteIndex, " +
                                    "directorySize:$directorySize, deleteSumSize:$deleteSumSize, " +
                                    "useTime:${effectUseTimeMap.optLong(fileDirectory.name)}======")

                            // Drops the deleted directory from the map that is persisted below.
                            // Kept and failed directories keep their entries.
                            effectUseTimeMap.remove(fileDirectory.name)

                            if (deleteSumSize >= cacheClearStrategy.needDeleteSizeInBytes) {
                                LogWrapper.info(TAG, "[clearBeautyCache] *******deleteSumSize:$deleteSumSize" +
                                        " achieve target, index:$deleteIndex*******")
                            }
                        } catch (e: java.lang.Exception) {
                            LogWrapper.error(TAG, "[clearBeautyCache] clear directory" +
                                    "${fileDirectory.absolutePath} error", e)
                        }
                    }
                }
                deleteIndex++
            }

            // 保存删除了文件后的文件使用时间
            val afterDeleteUseTimeJson = effectUseTimeMap.toString()
            // Replaces the whole stored JSON with the trimmed map. apply() writes asynchronously.
            getSharedPreferences(context, beautyMode)
                .edit()
                .putString("sp_key_effect_use_time", afterDeleteUseTimeJson)
                .apply()
            LogWrapper.info(TAG, "[clearBeautyCache] afterDeleteUseTimeJson:$afterDeleteUseTimeJson")

            LogWrapper.info(TAG, "[clearBeautyCache] clear finish")

            return@withContext 0
        }
    }

    /**
     * 比较使用时间
     * @return 1 表示使用时间前的file更大， 0 表示使用时间相同， -1 表示使用时间前的file更小
     */
    private fun compareUseTime(effectUseTimeMap: JSONObject, file1: File, file2: File): Int {
        // A name that is tracked sorts before one that is untracked. Two untracked names compare
        // as equal.
        val file1Contain = effectUseTimeMap.has(file1.name)
        val file2Contain = effectUseTimeMap.has(file2.name)

        when {
            file1Contain && !file2Contain -> return -1
            !file1Contain && file2Contain -> return 1
            !file1Contain && !file2Contain -> return 0
        }

        // With org.json, a value that cannot be read as a number becomes 0, which sorts it as the
        // oldest.
        val useTime1 =  effectUseTimeMap.optLong(file1.name)
        val useTime2 =  effectUseTimeMap.optLong(file2.name)

        return when {
            useTime1 > useTime2 -> 1
            useTime1 < useTime2 -> -1
            else -> 0
        }
    }
}

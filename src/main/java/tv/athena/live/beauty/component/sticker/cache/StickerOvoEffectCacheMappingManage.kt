/*
 * Builds a mapping from locally cached sticker directories to the sticker category (text or image)
 * each belongs to, and saves it as JSON in the default shared preferences. Construction calls
 * categorizeCache, which does nothing if either the global finish flag or this component's flag is
 * set. Otherwise it launches a coroutine that lists the cache root's entry names and waits for a
 * ready effect config Result. It then collects the effect group list, filling categoryMap through
 * mapEffectsToCategory. saveCacheMappingStatus writes the JSON, and once every tracked mapping
 * type is done it sets the component flag and cancels the scope.
 */
package tv.athena.live.beauty.component.sticker.cache

import android.content.Context
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import app.log.LogHelper
import org.json.JSONObject
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.tempdata.IEffectConfigStatus
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.cache.CacheMappingType
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.component.common.effectConfigStatus

/**
 *
 *  整理贴纸文件类别的映射管理类
 *  需要等 [IEffectConfigStatus.Result] 拉取了贴纸的分组信息后才能获取到贴纸所属的分组
 */
class StickerOvoEffectCacheMappingManage(
        private val componentContext: BeautyComponentContext
) {

    companion object {
        private const val TAG = "StickerOvoEffectCacheMappingManage"
    }

    /**
     * The SupervisorJob is a child of the component job, so scope.cancel() below stops only this
     * class's work and leaves componentContext.scope running.
     */
    private val scope: CoroutineScope = CoroutineScope(componentContext.scope.coroutineContext + Dispatchers.Default + SupervisorJob(componentContext.scope.coroutineContext[Job]))
    /**
     * Keys are effect ids as strings, which must equal cache directory names; values are the
     * category. It is filled from the collector and read when saving.
     */
    private val categoryMap = ConcurrentHashMap<String, EffectCacheType>()
    /**
     * Tracks completion per mapping type; the component finish flag is written only when every
     * value here is true.
     */
    private val mappingStatus = ConcurrentHashMap<CacheMappingType, Boolean>()

	/**
	 * Per-component flag, separate from the global flag read in categorizeCache; once true, later
	 * instances skip the mapping work entirely.
	 */
	private val spKey = "sp_key_beauty_file_cache_categorize_finish_component_STICKER"

    init {
        // Registers Sticker as the only mapping type that must complete, so the first save that
        // marks it true also finishes the whole mapping.
        mappingStatus[CacheMappingType.Sticker] = false

        categorizeCache()
    }


    /**
     * An effect is recorded only if a cache entry is named exactly by its id, e.g. id 1024 maps
     * only when "1024" was listed. A null effect list or null name list records nothing. An id
     * found in several groups keeps the category of the last group processed.
     */
    private fun mapEffectsToCategory(serverEffectList: List<ServerEffect>?, cacheDirectoriesName: List<String>?, category: EffectCacheType) {
        serverEffectList?.forEach { item ->
            val id = item.id.toString()
            // 说明本地存在此本地文件
            if (cacheDirectoriesName?.contains(id) == true) {
                LogWrapper.info(TAG, "[cacheMapToCategory] id:$id, category:$category, name:${item.name}")
                synchronized(categoryMap) {
                    categoryMap[item.id.toString()] = category
                }
            }
        }
    }

    /**
     * 将底层本地的离散文件和服务端的名称真正对应起来，根据category分类存放，
     * 这样你就可以知道哪个分类存在哪个贴纸了
     */
    private fun categorizeCache() {
        // The global flag takes priority; when it is true, neither the component flag nor the file
        // system is checked.
        val isCacheMappingFinish = getDefaultSharedPreferences().getBoolean("sp_key_beauty_file_cache_categorize_finish", false)
        LogHelper.logBooleanValue("[init] all isCacheMappingFinish:", TAG, isCacheMappingFinish)
        if (!isCacheMappingFinish) {
            // 某个组件未完成映射
            val componentIsCacheMappingFinish = getDefaultSharedPreferences().getBoolean(spKey, false)
            LogHelper.logBooleanValue("[init] beauty component isCacheMappingFinish:", TAG, componentIsCacheMappingFinish)

            // 仅当该某个美颜组件的本地缓存文件尚未分类
            if (!componentIsCacheMappingFinish) {
                scope.launch {
                    delay(200)

                    // 获取到当前sticker缓存目录下的所有贴纸文件
                    val cacheRootDirectory = File(LiveBeautyCacheHelper.getCacheRootPath(
                            context, beautyMode
                    ))

                    if (!cacheRootDirectory.exists()) {
                        LogWrapper.warn(TAG, "[init] cacheRootDirectory is not exists, ignore!")
                        return@launch
                    }
                    if (!cacheRootDirectory.isDirectory) {
                        LogWrapper.warn(TAG, "[init] cacheRootDirectory is not a directory, ignore!")
                        return@launch
                    }

                    // listFiles returns null on an I/O error, which the empty check below treats
                    // like an empty directory; both files and subdirectories are included.
                    val effectDirectories = cacheRootDirectory.listFiles()?.map { file ->
                        file.name
                    }

                    if (effectDirectories.isNullOrEmpty()) {
                        LogWrapper.warn(TAG, "[init] effectDirectories isNullOrEmpty, ignore!")
                        return@launch
                    }

                    LogWrapper.info(TAG, "[init] effectDirectories.size:${effectDirectories.size}")

                    // Suspends until the status is both ready and a Result, so a status that is
                    // ready but not a Result keeps the wait going.
                    val effectConfigStatus = componentContext.commonService.effectConfigStatus.first {
                        // 只有当拉取成功后才会继续
                        it.isReady && it is IEffectConfigStatus.Result
                    }
                    LogWrapper.info(TAG, "[init] await effectConfigStatus is finish:$effectConfigStatus")

                    val effectGroupListFlow = componentContext.coreEffectDataApi.observeEffectGroupList()
                    val effectGroupList = effectGroupListFlow

                    // Collection runs in its own child coroutine and handles every emission until
                    // the scope is cancelled.
                    scope.launch {
                        effectGroupList.collect { list ->
                            if (list.isNullOrEmpty()) return@collect
                            list.forEach { group ->
                                mapEffectsToCategory(group.emoticonsList, effectDirectories, if (group.bid == "textsticker") EffectCacheType.TextSticker else EffectCacheType.ImageSticker)
                            }

                            // Reached only for non-empty emissions, after all groups in that
                            // emission have been mapped.
                            saveCacheMappingStatus(CacheMappingType.Sticker)
                        }
                    }

                }
            }
        }
    }

    private val beautyMode: BeautyMode
        get() = componentContext.liveBeautyConfig.beautyMode

    private val context: Context
        get() = componentContext.liveBeautyConfig.context

    private val mappingJson: JSONObject
        get() = componentContext.commonService.getCacheMappingJson()


    private fun saveCacheMappingStatus(mappingType: CacheMappingType) {
        LogWrapper.info(TAG, "[saveCacheMappingStatus] mappingType:$mappingType")
        // Locking on mappingStatus serialises saves, so the status update, the JSON merge and the
        // preference writes happen as one step.
        synchronized(mappingStatus) {
            mappingStatus[mappingType] = true
            val allMappingFinish = mappingStatus.values.all { it }

            categoryMap.forEach {
                // Each id is stored with its category's cacheDirName, replacing any earlier value
                // under the same id.
                mappingJson.put(it.key, it.value.cacheDirName)
            }

            val mapping = mappingJson.toString()
            LogWrapper.info(TAG, "[saveCacheMappingStatus] allMappingFinish:$allMappingFinish, mapping:$mapping")

            // The mapping string is written on every save, whether or not all mapping types are
            // finished.
            getDefaultSharedPreferences().edit().putString("sp_key_beauty_file_cache_categorize_mapping", mapping).apply()
            if (allMappingFinish) {
                LogWrapper.info(TAG, "[saveCacheMappingStatus] all mapping finish")
                getDefaultSharedPreferences().edit().putBoolean(spKey, true).apply()
                // Cancelling ends the group list collector, so no further emissions are mapped or
                // saved by this instance.
                scope.cancel()
            }
        }
    }

}

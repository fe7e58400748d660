/*
 * Sorts cached beauty effect folders into categories and saves the result as a JSON mapping in
 * shared preferences. At construction it returns early if a finish flag is stored. Otherwise it
 * lists the folder names under the cache root and waits until the effect config status is a ready
 * Result. It then collects several effect flows, each in its own coroutine. Effects whose ids
 * match folder names are recorded in categoryCache. Each flow emission marks its CacheMappingType
 * as done and saves the merged mapping. Once every type is done, it stores the finish flag and
 * cancels the scope.
 */
package tv.athena.live.beauty.component.beauty.cache

import android.content.Context
import app.log.LogHelper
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
 * 美颜素材缓存目录分类映射
 */
class BeautyOvoEffectCacheMappingManage(private val componentContext: BeautyComponentContext) {

    /**
     * A SupervisorJob that is a child of the parent's Job, so cancel() in saveCacheMappingStatus
     * stops only this class's coroutines and leaves componentContext.scope running, while
     * cancelling componentContext.scope also cancels this scope.
     */
    private val scope = CoroutineScope(
        componentContext.scope.coroutineContext + Dispatchers.Default +
            SupervisorJob(componentContext.scope.coroutineContext[Job])
    )

    /**
     * Maps an effect id string to its category. It is filled from several collector coroutines on
     * Dispatchers.Default. A later match for the same id overwrites the earlier category.
     */
    private val categoryCache = ConcurrentHashMap<String, EffectCacheType>()

    /**
     * Holds one entry per collector that must report before the work counts as finished.
     * NewSimpleFace is left out in BDGASSIST mode because its collector is not launched there.
     * Keeping it would leave allMappingFinish false forever.
     */
    private val mappingStatus = ConcurrentHashMap<CacheMappingType, Boolean>().apply {
        put(CacheMappingType.SimpleFace, false)

        if (beautyMode != BeautyMode.BDGASSIST) {
            put(CacheMappingType.NewSimpleFace, false)
        }

        put(CacheMappingType.Intelligent, false)
        put(CacheMappingType.Filter, false)
        put(CacheMappingType.StyleUp, false)
    }

    /**
     * A finish flag for this component only, checked after the shared flag read in
     * startCategorization.
     */
    private val finishKey = "sp_key_beauty_file_cache_categorize_finish_component_BEAUTY"

    /**
     * This runs after scope, categoryCache, mappingStatus and finishKey are set up, because they
     * are declared above it. Moving the block higher would start the coroutines before those
     * fields exist.
     */
    init {
        startCategorization()
    }

    /**
     * Records category for each effect whose id string equals a folder name. A null list on either
     * side records nothing. Example: an effect with id 1024 and a folder named "1024" gives
     * categoryCache["1024"] = category.
     */
    private fun mapCategory(
        serverEffectList: List<ServerEffect>?,
        cacheDirectoriesName: List<String>?,
        category: EffectCacheType,
    ) {
        serverEffectList?.forEach {
            val id = it.id.toString()
            cacheDirectoriesName?.let { cacheIdDirectories ->
                if (cacheIdDirectories.contains(id)) {
                    LogWrapper.info(
                        TAG,
                        "[cacheMapToCategory] id:$id, category:$category, name:${it.name}"
                    )
                    synchronized(categoryCache) {
                        categoryCache[it.id.toString()] = category
                    }
                }
            }
        }
    }

    /**
     * 读取缓存根目录下的素材目录，等待特效配置就绪后，按类别对素材缓存进行映射
     */
    private fun startCategorization() {
        // A true value under this shared key skips all work, whatever the per-component flag says.
        val isAllMappingFinish = getDefaultSharedPreferences().getBoolean(
            "sp_key_beauty_file_cache_categorize_finish",
            false
        )
        LogHelper.logBooleanValue("[init] all isCacheMappingFinish:", TAG, isAllMappingFinish)
        if (isAllMappingFinish) {
            return
        }
        val isCacheMappingFinish = getDefaultSharedPreferences().getBoolean(finishKey, false)
        LogHelper.logBooleanValue(
            "[init] beauty component isCacheMappingFinish:",
            TAG,
            isCacheMappingFinish
        )
        if (isCacheMappingFinish) {
            return
        }

        scope.launch {
            delay(200L) // 稍作延迟后再开始映射
            val cacheRootDirectory = File(LiveBeautyCacheHelper.getCacheRootPath(context, beautyMode))
            if (!cacheRootDirectory.exists()) {
                LogWrapper.warn(TAG, "[init] cacheRootDirectory is not exists, ignore!")
                return@launch
            }
            if (!cacheRootDirectory.isDirectory) {
                LogWrapper.warn(TAG, "[init] cacheRootDirectory is not a directory, ignore!")
                return@launch
            }
            // listFiles() returns null when the path cannot be listed. Plain files are listed
            // along with folders, but only names equal to effect ids ever match.
            val effectDirectories = cacheRootDirectory.listFiles()?.map { it.name }
            if (effectDirectories.isNullOrEmpty()) {
                LogWrapper.warn(TAG, "[init] effectDirectories isNullOrEmpty, ignore!")
                return@launch
            }
            LogWrapper.info(TAG, "[init] effectDirectories.size:${effectDirectories.size}")
            // first() suspends until a status is both ready and a Result. It then stops
            // collecting, so the launches below happen only once.
            componentContext.commonService.effectConfigStatus.first {
                it.isReady && it is IEffectConfigStatus.Result
            }.let {
                LogWrapper.info(TAG, "[init] await effectConfigStatus is finish:$it")
                componentContext.coreEffectDataApi.let { api ->
                    scope.launch {
                        api.observeDownloadedEffects()
                            .collect {
                                mapCategory(it, effectDirectories, EffectCacheType.Shape)
                                saveCacheMappingStatus(CacheMappingType.SimpleFace)
                            }
                    }

                    if (beautyMode != BeautyMode.BDGASSIST) {
                        scope.launch {
                            api.observeServerEffects()
                                .collect {
                                    mapCategory(it, effectDirectories, EffectCacheType.Shape)
                                    saveCacheMappingStatus(CacheMappingType.NewSimpleFace)
                                }
                        }
                    }

                    scope.launch {
                        api.observeEffectPair()
                            .collect {
                                LogWrapper.info(TAG, "intelligentEffectFlow:$it")
                                // Only the first element of the pair is mapped. A null pair or a
                                // null first element leaves Intelligent unmarked, which delays
                                // finishing.
                                it?.first?.let { effect ->
                                    mapCategory(arrayListOf(effect), effectDirectories, EffectCacheType.Shape)
                                    saveCacheMappingStatus(CacheMappingType.Intelligent)
                                }
                            }
                    }

                    scope.launch {
                        api.observeServerEffectList()
                            .collect {
                                mapCategory(it, effectDirectories, EffectCacheType.Filter)
                                saveCacheMappingStatus(CacheMappingType.Filter)
                            }
                    }

                    scope.launch {
                        api.observeSelectedEffects()
                            .collect {
                                mapCategory(it, effectDirectories, EffectCacheType.StyleUp)
                                saveCacheMappingStatus(CacheMappingType.StyleUp)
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

    private val mapping: JSONObject
        get() = componentContext.commonService.getCacheMappingJson()

    /**
     * Called after each collector emission. It marks the type done, then copies every
     * categoryCache entry into the JSON from commonService as id to cacheDirName. It saves that
     * JSON each time, so partial progress survives even if finishing never happens.
     */
    private fun saveCacheMappingStatus(mappingType: CacheMappingType) {
        LogWrapper.info(TAG, "[saveCacheMappingStatus] mappingType:$mappingType")

        // Holding this lock makes marking, checking and saving happen as one step for concurrent
        // collectors.
        synchronized(mappingStatus) {
            mappingStatus[mappingType] = true
            // This is true only when every entry set up in mappingStatus has been reported at
            // least once.
            val allMappingFinish = mappingStatus.all { it.value }
            categoryCache.forEach {
                mapping.put(it.key, it.value.cacheDirName)
            }
            val mappingJsonString = mapping.toString()
            LogWrapper.info(
                TAG,
                "[saveCacheMappingStatus] allMappingFinish:$allMappingFinish, mapping:$mappingJsonString"
            )
            // apply() writes in the background, so this call does not block on disk.
            getDefaultSharedPreferences().edit()
                .putString("sp_key_beauty_file_cache_categorize_mapping", mappingJsonString)
                .apply()
            if (allMappingFinish) {
                LogWrapper.info(TAG, "[saveCacheMappingStatus] all mapping finish")
                getDefaultSharedPreferences().edit()
                    .putBoolean(finishKey, true)
                    .apply()
                // This cancels every collector, including the one running this call. Cancellation
                // takes effect at the next suspension, so this block still completes.
                scope.cancel()
            }
        }
    }

    companion object {
        private const val TAG = "BeautyOvoEffectCacheMappingManage"
    }
}

/*
 * Sorts cached effect directories into the gesture category once the server's effect list is
 * known. Building the class starts the work at once. Unless the stored finish flags say it is
 * already done, a coroutine lists the names in the cache root directory and waits for a ready
 * effect config result. It then collects the sticker groups. Each server effect whose id equals a
 * directory name is recorded in categoryCache. saveCacheMappingStatus then copies those entries
 * into the shared cache mapping JSON, writes it to SharedPreferences, sets the finish flag and
 * cancels the scope.
 */
package tv.athena.live.beauty.component.gesture.cache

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
 * 手势服务端素材的缓存归类，在检测到有缓存目录、且接收到服务端素材列表时进行缓存归类
 */
class GestureOvoEffectCacheMappingManage(private val componentContext: BeautyComponentContext) {

    companion object {
        private const val TAG = "GestureOvoEffectCacheMappingManage"
    }

    /**
     * The added SupervisorJob is a child of the component scope's Job. scope.cancel() below therefore
     * stops only this class's coroutines, and cancelling the component scope also reaches them.
     */
    private val scope = CoroutineScope(componentContext.scope.coroutineContext + Dispatchers.Default + SupervisorJob(componentContext.scope.coroutineContext[Job]))
    // !!! 缓存归类的结果，key:素材id, value:EffectCacheType
    private val categoryCache = ConcurrentHashMap<String, EffectCacheType>()
    // !!! 缓存归类的状态，key:CacheMappingType, value:Boolean
    private val mappingStatus = ConcurrentHashMap<CacheMappingType, Boolean>().also {
        // Gesture is the only status key, so setting it to true makes every status finished.
        it[CacheMappingType.Gesture] = false
    }
    // !!! 当前component缓存归类是否完成的SP key
    private val categorizeFinishKey = "sp_key_beauty_file_cache_categorize_finish_component_GESTURE"

    /**
     * Read from the live config on each access, so the cache root path follows the current beauty
     * mode.
     */
    private val beautyMode: BeautyMode
        get() = componentContext.liveBeautyConfig.beautyMode

    private val context: Context
        get() = componentContext.liveBeautyConfig.context

    /**
     * Fetched from commonService on each access; saveCacheMappingStatus puts entries into the
     * returned object and then serializes that same object.
     */
    private val cacheMappingJson: JSONObject
        get() = componentContext.commonService.getCacheMappingJson()

    /**
     * Building an instance is enough to start categorization; no separate start call exists.
     */
    init {
        startCategoryCacheIfNeeded()
    }

    /**
     * Checks a global flag, then this component's own flag, and launches the scan only when both
     * are false.
     */
    private fun startCategoryCacheIfNeeded() {
        // 1. 总状态已完成时, 不再重复做判断
        var isCacheMappingFinish = getDefaultSharedPreferences().getBoolean("sp_key_beauty_file_cache_categorize_finish", false)
        LogHelper.logBooleanValue("[init] all isCacheMappingFinish:", TAG, isCacheMappingFinish)
        // This class only reads the global flag and never writes it.
        if (isCacheMappingFinish) {
            return
        }
        // 2. 判断单个component缓存状态是否有值
        isCacheMappingFinish = getDefaultSharedPreferences().getBoolean(categorizeFinishKey, false)
        LogHelper.logBooleanValue("[init] beauty component isCacheMappingFinish:", TAG, isCacheMappingFinish)
        // 3. 判断component里是否需要归类
        if (!isCacheMappingFinish) {
            // Runs on Dispatchers.Default inside the class scope, so the disk listing and the
            // waits stay off the caller's thread.
            scope.launch {
                // 4. 获取缓存根目录下所有的缓存目录信息
                delay(200)
                val cacheRootDirectory = File(LiveBeautyCacheHelper.getCacheRootPath(context, beautyMode))
                if (!cacheRootDirectory.exists()) {
                    LogWrapper.warn(TAG, "[init] cacheRootDirectory is not exists, ignore!")
                    return@launch
                }
                if (!cacheRootDirectory.isDirectory) {
                    LogWrapper.warn(TAG, "[init] cacheRootDirectory is not a directory, ignore!")
                    return@launch
                }
                // listFiles returns null when the directory can't be read. Only names are kept,
                // and plain files are included alongside directories.
                val effectDirectories = cacheRootDirectory.listFiles()?.map { it.name }
                if (effectDirectories.isNullOrEmpty()) {
                    LogWrapper.warn(TAG, "[init] effectDirectories isNullOrEmpty, ignore!")
                    return@launch
                }
                LogWrapper.info(TAG, "[init] effectDirectories.size:${effectDirectories.size}")
                // !!! 必须拿到服务端素材列表后, 才能知道具体分类映射

                // 5. 等待服务端素材下载成功时
                val effectConfig = componentContext.commonService.effectConfigStatus.first { it.isReady && it is IEffectConfigStatus.Result }
                LogWrapper.info(TAG, "[init] await effectConfigStatus is finish:$effectConfig")
                // 6. 获取服务端下发的映射数据
                componentContext.coreEffectDataApi.observeStickerGroups()
                    .let { stickerGroups ->
                        scope.launch {
                            // A null or empty group list is skipped. Because Gesture is the only
                            // status key, the first save marks everything finished and cancels
                            // the scope, so the collection ends.
                            stickerGroups.collect { groups ->
                                if (groups.isNullOrEmpty()) return@collect
                                // Every group is matched against the same directory name list, and
                                // all matches are tagged Gesture.
                                groups.forEach { group ->
                                    categorizeEffects(group.emoticonsList, effectDirectories, EffectCacheType.Gesture)
                                }
                                // Runs after each non-empty emission, so the first usable group
                                // list finishes the whole mapping.
                                saveCacheMappingStatus(CacheMappingType.Gesture)
                            }
                        }
                    }
            }
        }
    }

    /**
     * 根据服务端的素材数据与缓存中的目录名称，对缓存目录进行归类。
     * 归类后的目录保存在[categoryCache]中，key为[ServerEffect.id]，value为[EffectCacheType]
     */
    private fun categorizeEffects(
        serverEffectList: List<ServerEffect>?,
        cacheDirectoriesName: List<String>?,
        category: EffectCacheType
    ) {
        // A null effect list adds nothing. Matching is exact string equality: id 1024 matches a
        // directory named "1024" only.
        serverEffectList?.forEach { serverEffect ->
            val cacheCode = serverEffect.id.toString()
            if (cacheDirectoriesName?.contains(cacheCode) == true) {
                LogWrapper.info(TAG, "[cacheMapToCategory] id:$cacheCode, category:$category, name:${serverEffect.name}")
                synchronized(categoryCache) {
                    categoryCache[serverEffect.id.toString()] = category
                }
            }
        }
    }

    private fun saveCacheMappingStatus(mappingType: CacheMappingType) {
        LogWrapper.info(TAG, "[saveCacheMappingStatus] mappingType:$mappingType")
        synchronized(mappingStatus) {
            mappingStatus[mappingType] = true
            // True on every call, because Gesture is the only entry and it was just set.
            val allMappingFinish = mappingStatus.all { it.value }
            // Each id is written with put, so an id that is already present takes the new
            // directory name.
            categoryCache.forEach { (id, type) ->
                cacheMappingJson.put(id, type.cacheDirName)
            }
            val mapping = cacheMappingJson.toString()
            LogWrapper.info(TAG, "[saveCacheMappingStatus] allMappingFinish:$allMappingFinish, mapping:$mapping")
            // The mapping string is written on every call, and apply() persists it asynchronously.
            getDefaultSharedPreferences().edit().putString("sp_key_beauty_file_cache_categorize_mapping", mapping).apply()
            if (allMappingFinish) {
                LogWrapper.info(TAG, "[saveCacheMappingStatus] all mapping finish")
                getDefaultSharedPreferences().edit().putBoolean(categorizeFinishKey, true).apply()
                // Cancelling ends the sticker group collection and any pending wait, so this
                // instance does no further work.
                scope.cancel()
            }
        }
    }
}

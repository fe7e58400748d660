/*
 * Builds, once per install, a map from each effect's id to its cache type and stores it in shared
 * preferences. The work starts at construction. If neither the global nor this component's
 * "finished" flag is set, a background coroutine lists the names of the top-level entries in the
 * effect cache root. It then waits for the effect config to be ready and collects the effect
 * groups. Each emoticon whose id matches a directory name is recorded as SpecialEffect in
 * effectCacheMap. Each pass then merges that map into the shared mapping JSON. Once every type in
 * mappingFinishStatus is done, it sets the component flag and cancels its own scope.
 */
package tv.athena.live.beauty.component.effect.cache

import android.content.Context
import app.log.LogHelper
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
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
 * 美颜组件：Ovo能力特效资源中的缓存文件ID 与 特效缓存类型Mapping 管理
 * 一次性初始化，[initCacheMapping]
 */
internal class EffectOvoEffectCacheMappingManage(private val componentContext: BeautyComponentContext) {

    companion object {
        private const val TAG: String = "EffectOvoEffectCacheMappingManage"
    }

    /**
     * Adding SupervisorJob() replaces the parent's Job with a new one that has no parent. So
     * scope.cancel() stops only the coroutines launched here, and cancelling
     * componentContext.scope does not stop them.
     */
    private val scope: CoroutineScope = CoroutineScope(
        componentContext.scope.coroutineContext +
                Dispatchers.Default +
                SupervisorJob()
    )

    /**
     * 特效缓存映射ID与缓存文件名称的映射表
     * Ovo特效数据中的 ServerEffect.id 是缓存文件夹的名称
     * Key: ServerEffect.id,ServerEffect是每一个特效的信息；
     * Value: EffectCacheType，特效的缓存类型
     */
    private val effectCacheMap = ConcurrentHashMap<String, EffectCacheType>()

    // 是否完成一次性的缓存文件与缓存分类的关联（分步完成）
    private val mappingFinishStatus = ConcurrentHashMap<CacheMappingType, Boolean>().apply {
        // SpecialEffect is the only tracked type. After its first saveCacheMappingStatus call,
        // every entry is true and the whole mapping counts as finished.
        put(CacheMappingType.SpecialEffect, false)
    }

    /**
     * 判断是否已初始化了缓存分类关联（美颜组件使用的sp_key）
     */
    private val spKeyFinish: String = "sp_key_beauty_file_cache_categorize_finish_component_EFFECT"

    /**
     * Read from the config on each access, not captured at construction.
     */
    private val beautyMode: BeautyMode
        get() = componentContext.liveBeautyConfig.beautyMode

    private val context: Context
        get() = componentContext.liveBeautyConfig.context

    // 缓存ID与缓存类型的Mapping（JSON）
    private val cacheMappingJson: JSONObject
        get() = componentContext.commonService.getCacheMappingJson()

    /**
     * Mapping starts as soon as the manager is constructed. No caller needs to trigger it.
     */
    init {
        initCacheMapping()
    }

    /**
     * 美颜特效缓存映射表中的缓存ID与缓存类型 进行初始化映射
     * 1. 查询 effect 文件夹中的一级目录
     * 2. 一级目录的名称，来源于 接口返回的 ServerEffect.id
     * 所以查询出表情资源的 ServerEffect，定位出所属的缓存类型，然后与 ID 做 Mapping 即可
     */
    private fun initCacheMapping() {
        // 缓存分类是否全部完成了
        val isCacheMappingFinish = getDefaultSharedPreferences()
            .getBoolean("sp_key_beauty_file_cache_categorize_finish", false)
        // If the global flag is true, categorization is already complete for every component, so
        // nothing is scheduled.
        LogHelper.logBooleanValue("[init] all isCacheMappingFinish:", TAG, isCacheMappingFinish)
        if (!isCacheMappingFinish) {
            // 当前组件中的缓存分类是否完成了
            val isCategoryFinish = getDefaultSharedPreferences()
                .getBoolean(spKeyFinish, false)
            LogHelper.logBooleanValue("[init] beauty component isCacheMappingFinish:", TAG, isCategoryFinish)
            // This flag is written only after a full mapping pass. Any early return below leaves
            // it false, so the scan runs again the next time the manager is constructed.
            if (!isCategoryFinish) {
                scope.launch {
                    // The file scan is deferred by 200 ms after construction.
                    delay(200L)

                    // cacheRootDirectory 缓存目录示例：
                    // effect 目录，是一级目录
                    // ├── {ServerEffect.id}
                    // │   ├── {ServerEffect.id}_yyMMddHHmmss.zip 压缩包
                    // │   └── {ServerEffect.id}_yyMMddHHmmss 解压包
                    val cacheRootDirectory =
                        File(LiveBeautyCacheHelper.getCacheRootPath(context, beautyMode))
                    // A missing cache root means nothing has been downloaded yet. No status is
                    // saved, so a later construction can retry.
                    if (!cacheRootDirectory.exists()) {
                        LogWrapper.warn(TAG, "[init] cacheRootDirectory is not exists, ignore!")
                        return@launch
                    }
                    if (!cacheRootDirectory.isDirectory) {
                        LogWrapper.warn(TAG, "[init] cacheRootDirectory is not a directory, ignore!")
                        return@launch
                    }

                    // 一级目录名称就是 ServerEffect.id
                    // 这里只考虑一级目录，不考虑内部的压缩包和解压包的细节处理
                    val effectDirectories = cacheRootDirectory.listFiles()?.map {
                        // Keeps only the names. Files are included as well as folders, since only
                        // exact id matches matter later.
                        it.name
                    }
                    // listFiles() returns null when the directory cannot be read. Both that case
                    // and an empty folder stop here without saving anything.
                    if (effectDirectories.isNullOrEmpty()) {
                        LogWrapper.warn(TAG, "[init] effectDirectories isNullOrEmpty, ignore!")
                        return@launch
                    }
                    LogWrapper.info(TAG, "[init] effectDirectories.size:${effectDirectories.size}")

                    // 等待配置文件拉取完成
                    componentContext.commonService.effectConfigStatus.first {
                        // Suspends until a status arrives that is both ready and a Result. For
                        // example, a ready status of another subtype is skipped.
                        it.isReady && it is IEffectConfigStatus.Result
                    }.apply {
                        LogWrapper.info(TAG, "[init] await effectConfigStatus is finish:$this")
                    }

                    componentContext.coreEffectDataApi.observeAllEffectGroups()
                        .run {
                            // 监听特效分组数据
                            scope.launch {
                                // Null emissions are ignored. The first non-null list completes
                                // SpecialEffect, and the resulting scope.cancel() ends this
                                // collector, so in effect only one list is processed.
                                this@run.collect { effectGroupList ->
                                    effectGroupList ?: return@collect
                                    // 构建与缓存文件有关联的缓存ID、缓存类型 的缓存Map
                                    // 表情资源
                                    for (effectGroup in effectGroupList) {
                                        // Emoticons from every group are matched against the same
                                        // directory list, and all of them go under SpecialEffect.
                                        cacheMapToCategory(
                                            serverEffectList = effectGroup.emoticonsList,
                                            cacheDirectoriesName = effectDirectories,
                                            category = EffectCacheType.SpecialEffect
                                        )
                                    }
                                    // Runs even when no id matched. The finished flag is then set
                                    // with whatever mapping exists so far.
                                    saveCacheMappingStatus(
                                        mappingType = CacheMappingType.SpecialEffect
                                    )
                                }
                            }
                        }
                }
            }
        }
    }

    /**
     * 将特效缓存ID与缓存分类建立Mapping
     * @param serverEffectList 从缓存中获取的 特效集合
     * @param cacheDirectoriesName 缓存根目录（effect）下的一级目录集合
     * @param category 特效缓存分类
     */
    private fun cacheMapToCategory(
        serverEffectList: List<ServerEffect>?,
        cacheDirectoriesName: List<String>?,
        category: EffectCacheType
    ) {
        // A null effect list adds nothing.
        serverEffectList?.forEach { serverEffect ->
            val cacheId = serverEffect.id.toString()
            // Exact string match only. Id 1024 becomes "1024", which matches a folder named "1024"
            // but not "1024_200101". The == true check also covers a null directory list.
            if (cacheDirectoriesName?.contains(cacheId) == true) {
                LogWrapper.info(TAG, "[cacheMapToCategory] " +
                        "id:$cacheId, category:$category, name:${serverEffect.name}")

                synchronized(effectCacheMap) {
                    // A repeated id simply overwrites its entry with the same category.
                    effectCacheMap[serverEffect.id.toString()] = category
                }
            }
        }
    }

    /**
     * 记录某一类缓存Mapping已完成，并保存当前的Mapping；
     * 全部完成时记录完成状态并取消协程
     */
    private fun saveCacheMappingStatus(mappingType: CacheMappingType) {
        LogWrapper.info(TAG, "[saveCacheMappingStatus] mappingType:$mappingType")
        // The lock serializes concurrent saves, so a status update and its JSON write are not
        // interleaved.
        synchronized(mappingFinishStatus) {
            mappingFinishStatus[mappingType] = true
            var allMappingFinish = true
            // A single false entry is enough to keep the flag from being written.
            for ((_, finish) in mappingFinishStatus) {
                if (!finish) {
                    allMappingFinish = false
                }
            }
            for ((cacheId, cacheType) in effectCacheMap) {
                // Each id is stored under its cache type's directory name. This replaces any value
                // already stored for that id in the JSON from commonService.
                cacheMappingJson.put(cacheId, cacheType.cacheDirName)
            }
            val mapping = cacheMappingJson.toString()
            LogWrapper.info(TAG, "[saveCacheMappingStatus] allMappingFinish:$allMappingFinish, mapping:$mapping")
            // The merged mapping is persisted on every call, even before every type is finished.
            getDefaultSharedPreferences().edit()
                .putString("sp_key_beauty_file_cache_categorize_mapping", mapping).apply()
            if (allMappingFinish) {
                LogWrapper.info(TAG, "[saveCacheMappingStatus] all mapping finish")
                // Once this flag is set, later constructions stop at the isCategoryFinish check.
                // The write uses apply(), so it is asynchronous.
                getDefaultSharedPreferences().edit().putBoolean(spKeyFinish, true).apply()
                // Cancelling stops both the collector and the outer scan coroutine, which ends the
                // one-time work.
                scope.cancel()
            }
        }
    }
}

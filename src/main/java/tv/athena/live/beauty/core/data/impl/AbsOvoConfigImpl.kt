/*
 * Keeps the beauty-effect configuration state: effect groups for each type are fetched through
 * remoteRequest, published on MutableStateFlows, and backed by a JSON file cache for each user
 * that is used when the server call does not succeed. A successful type fetch updates red points
 * by comparing against the previous cache, marks the type as server-sourced in dataSourceMap,
 * publishes the list and then rewrites the cache; a failed fetch publishes the cached list
 * instead. Whole-body effects are downloaded through downloadStateFlow, which lets a second caller
 * wait for a download already running, and bodyCacheUrlFlow maps each effect key to its local
 * path. Red-point flags and the last downloaded body url are kept in default shared preferences.
 */
package tv.athena.live.beauty.core.data.impl

import android.util.Log
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import app.log.LogHelper
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.data.BeautyLocalDefaultData
import tv.athena.live.beauty.core.data.inter.IOvoConfigApi
import tv.athena.live.beauty.core.data.inter.IOvoEffectRemoteRequest
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.effect.EffectDownloadState
import tv.athena.live.beauty.core.effect.getEffectBaseDir
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.GsonUtil
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.downloadEffect
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.isWholeBody
import tv.athena.live.beauty.utils.readFile
import tv.athena.live.beauty.utils.writeFile

/**
 * Subclasses supply logTag and handleEffectGroups; the combined multi-type fetch hands its result
 * to handleEffectGroups.
 */
abstract class AbsOvoConfigImpl(
    scope: CoroutineScope,
    val liveBeautyConfig: ILiveBeautyConfig,
    val loginService: ILoginService,
    val channelConfig: IChannelConfig,
    val defaultData: BeautyLocalDefaultData
) : IOvoConfigApi {

    /**
     * Receives the groups of all requested types in one list, from the server or the combined
     * cache, after requested types that are absent from it were set to empty lists.
     */
    abstract suspend fun handleEffectGroups(result: List<EffectGroup>)
    abstract val logTag: String

    /**
     * These strings serve as server request types, as keys of dataSourceMap and flowMap, and as
     * cache file names (tag + ".txt"); ALL_DATA_TYPE is used only as the file name of the combined
     * cache.
     */
    companion object {
        const val EXPRESSION_TYPE = "expression"
        const val DECAL_TYPE = "decal"
        const val FILTER_TYPE = "filter"
        const val EFFECT_TYPE = "effect"
        const val DANCE_TYPE = "dance"
        const val FLAT_TYPE = "flat"
        const val FLAT_TYPE_811300 = "811300_flat_type"
        const val GESTURE_TYPE = "gesture"
        const val SKIN_TYPE = "skin"
        const val EMOJI_TYPE = "emoji_type"
        const val COMMON_FILTER_TYPE = "common_filter_type"
        const val COMMON_STYLE_MAKEUP_TYPE = "common_style_makeup_type"
        const val SIMPLE_FACE_TYPE = "simple_face_type"
        const val DETICAL_FACE_TYPE = "detical_face_type"
        const val NEW_SIMPLE_FACE_TYPE = "new_simple_face_type"
        const val NEW_DETAIL_FACE_TYPE = "new_detail_face_type"
        const val ALL_DATA_TYPE = "all_data_type"
        const val PCYY_BACKGROUND_TYPE = "pcyyBackground"
        const val MATTING_COMBINE_TYPE = "matting_combine"
    }

    /**
     * While this is null, every type fetch gets a null result, which is not Result.Success, so it
     * takes the cache branch.
     */
    var remoteRequest: IOvoEffectRemoteRequest? = null

    /**
     * Null means not loaded yet; fetchAllDataAndParse publishes an empty list for a requested type
     * that returned no groups, so consumers can tell the two cases apart.
     */
    val expressionFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val decalFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val filterFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val effectFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val flatFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val gestureFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val skinFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val mattingFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val serverEffectFlow = MutableStateFlow<List<ServerEffect>?>(null)
    val emojiFlow = MutableStateFlow<List<EffectGroup>?>(null)
    val bodyEffectFlow = MutableStateFlow<List<ServerEffect>?>(null)
    val stickerEffectFlow = MutableStateFlow<List<ServerEffect>?>(null)
    /**
     * Unlike the per-type flows above, this one and allGroupFlow start as empty lists, and
     * releaseEffects does not reset them.
     */
    val makeupFlow = MutableStateFlow<List<EffectGroup>?>(ArrayList())

    var bodyEffectPairFlow =
        MutableStateFlow<Pair<ServerEffect?, ServerEffect?>?>(null)
    val allGroupFlow = MutableStateFlow<List<EffectGroup>?>(ArrayList())

    /**
     * Keys have the form "id_name_md5" and values are local paths of downloaded body effects;
     * isReady and getMd5MapFlow read this map.
     */
    private val bodyCacheUrlFlow = MutableStateFlow<Map<String, String>?>(null)
    /**
     * Keyed by effect url, so two effects sharing a url share one download state.
     */
    private val downloadStateFlow = MutableStateFlow<Map<String, EffectDownloadState>?>(null)

    /**
     * Holds the last notice group; it becomes null when the request fails or remoteRequest is
     * unset.
     */
    private val noticeGroupState = MutableStateFlow<NoticeGroup?>(null)

    override fun getNoticeGroupFlow(): StateFlow<NoticeGroup?> = noticeGroupState

    override fun getMd5MapFlow(): StateFlow<Map<String, String>?> = bodyCacheUrlFlow

    override fun getHotEffectGroupFlow(): StateFlow<List<EffectGroup>?> = allGroupFlow

    override suspend fun prefetchEffectGroups() {
        fetchGestureData()
    }

    /**
     * Returns the live list, so a later updateEffectTypes call shows through in a list the caller
     * already holds.
     */
    override fun getEffectTypes(): List<String> = requiredTypeNames

    override suspend fun syncEffectGroups() {
        fetchData()
    }

    override suspend fun refreshNotice() {
        fetchMattingData()
    }

    override suspend fun resetEffectState() {
        fetchSkinData()
    }

    override suspend fun saveEffectCache() {
        queryNoticeResource()
    }

    override suspend fun syncRedPoints() {
        fetchEffectData()
    }

    override suspend fun clearEffectCache() {
        fetchDecalData()
    }

    override suspend fun loadDefaultEffects() {
        fetchFilterData()
    }

    override suspend fun downloadServerEffect(effect: ServerEffect) {
        downloadBodyEffectInternal(effect)
    }

    /**
     * 红点状态，初始状态为false
     */
    val redPointMap = HashMap<RedPoint, Boolean>()

    /**
     * Replaced as a whole by updateEffectTypes and sent as one request by fetchData.
     */
    val requiredTypeNames = LinkedList<String>()

    /**
     * 每个type的特效list当前从哪个渠道(服务器、cache)获取的
     */
    val dataSourceMap = HashMap<String, EffectDataSource>().apply {
        // Only the keys listed here are relabelled by fetchAllDataAndParse and releaseEffects;
        // DANCE_TYPE has an entry here but no flow in flowMap.
        this[EXPRESSION_TYPE] = EffectDataSource.UnKnowCache
        this[DECAL_TYPE] = EffectDataSource.UnKnowCache
        this[FILTER_TYPE] = EffectDataSource.UnKnowCache
        this[EFFECT_TYPE] = EffectDataSource.UnKnowCache
        this[DANCE_TYPE] = EffectDataSource.UnKnowCache
        this[FLAT_TYPE] = EffectDataSource.UnKnowCache
        this[GESTURE_TYPE] = EffectDataSource.UnKnowCache
        this[SKIN_TYPE] = EffectDataSource.UnKnowCache
        this[PCYY_BACKGROUND_TYPE] = EffectDataSource.UnKnowCache
    }

    /**
     * fetchAllDataAndParse can clear only the types listed here; PCYY_BACKGROUND_TYPE is backed by
     * mattingFlow.
     */
    val flowMap = HashMap<String, MutableStateFlow<List<EffectGroup>?>>().apply {
        this[EXPRESSION_TYPE] = expressionFlow
        this[DECAL_TYPE] = decalFlow
        this[FILTER_TYPE] = filterFlow
        this[EFFECT_TYPE] = effectFlow
        this[FLAT_TYPE] = flatFlow
        this[GESTURE_TYPE] = gestureFlow
        this[SKIN_TYPE] = skinFlow
        this[PCYY_BACKGROUND_TYPE] = mattingFlow
    }

    /**
     * These are in-memory flags only; hasRedPoint and setRedPointStatus work on shared preferences
     * and never touch this map.
     */
    init {
        redPointMap[RedPoint.GESTURE_CATEGORY] = false
        redPointMap[RedPoint.STICKER_CATEGORY] = false
        redPointMap[RedPoint.EMOJI_CATEGORY] = false
        redPointMap[RedPoint.STYLE_COMMON_FILTER] = false
        redPointMap[RedPoint.STYLE_MAKEUP_FILTER] = false
    }

    /**
     * A failed result or a missing remoteRequest sets the state to null, which discards any notice
     * group published earlier.
     */
    protected suspend fun queryNoticeResource() {
        val data = remoteRequest?.fetchNoticeGroup()
        LogWrapper.error(logTag, "queryNoticeResource result:$data")
        noticeGroupState.value = data?.getOrNull()
    }

    private suspend fun updateDownloadState(
        effect: ServerEffect,
        state: EffectDownloadState
    ) {
        // Builds a new map instead of mutating the current one, because StateFlow skips a value
        // equal to the one it already holds, and a map mutated in place would compare equal to
        // itself.
        val map = mutableMapOf<String, EffectDownloadState>().apply {
            downloadStateFlow.value?.also { putAll(it) }
            put(effect.url, state)
        }
        downloadStateFlow.emit(map)
    }

    /**
     * A null path means the download failed; the previous path stays in the map and the stored url
     * is left unchanged.
     */
    private suspend fun updateBodyPath(effect: ServerEffect, downloadEffectPath: String?) {
        if (downloadEffectPath == null) {
            LogWrapper.warn(logTag, "updateBodyPath: ignore, failed by download, ${effect.toSimpleString()}")
            return
        }
        // Saves the url the local file came from, so that the next download can force a refresh
        // when the effect's url changes.
        getDefaultSharedPreferences().edit()
            .putString(
                "sp_key_body_cache_url_${effect.id}_${effect.name}_${effect.md5}",
                effect.url
            )
            .apply()

        // Uses the same "id_name_md5" key format that isReady looks up.
        val map = HashMap<String, String>().apply {
            bodyCacheUrlFlow.value?.also { putAll(it) }
            put("${effect.id}_${effect.name}_${effect.md5}", downloadEffectPath)
        }
        bodyCacheUrlFlow.emit(map)
        LogWrapper.error(logTag, "updateBodyPath: value=${bodyCacheUrlFlow.value}")
    }

    /**
     * Reuses a finished download or waits for one that is running. Otherwise it marks the url
     * Downloading, downloads, records the path and ends in Success or Failure.
     */
    private suspend fun downloadBodyEffectInternal(effect: ServerEffect) {
        val downloadStateMap = downloadStateFlow.value
        val effectDownloadState = downloadStateMap?.get(effect.url)
        LogWrapper.error(
            logTag,
            "downloadBodyEffect: ${effect.toSimpleString()}, state=$downloadStateMap"
        )
        when (effectDownloadState) {
            is EffectDownloadState.Downloading -> {
                // first suspends until this url's entry leaves Downloading. If the result is not
                // Success, for example Failure, control falls through and the download is tried
                // again. A null map keeps the predicate false, so clearing the states during a
                // wait keeps the caller waiting.
                val afterWaitState = downloadStateFlow.first { state ->
                    state?.get(effect.url)?.run {
                        this !is EffectDownloadState.Downloading
                    } ?: false
                }?.get(effect.url)
                if (afterWaitState is EffectDownloadState.Success) {
                    updateBodyPath(effect, afterWaitState.path)
                    LogWrapper.error(
                        logTag,
                        "downloadBodyEffect: afterWaitState=$afterWaitState"
                    )
                    return
                }
            }
            is EffectDownloadState.Success -> {
                // A url already downloaded is only republished to bodyCacheUrlFlow; nothing is
                // downloaded again.
                updateBodyPath(effect, effectDownloadState.path)
                LogWrapper.error(
                    logTag,
                    "downloadBodyEffect: finish, id=${effect.id}, path${effectDownloadState.path}"
                )
                return
            }
            else -> {}
        }

        // Marked before the download starts, so that concurrent calls for the same url take the
        // waiting branch instead of downloading twice.
        updateDownloadState(effect, EffectDownloadState.Downloading)
        // The download is forced when the url stored by an earlier updateBodyPath is missing or
        // differs from the effect's current url.
        val bodyEffectUrl =
            getDefaultSharedPreferences().getString(
                "sp_key_body_cache_url_${effect.id}_${effect.name}_${effect.md5}",
                ""
            )
        val effectPath = effect.downloadEffect(
            EffectCacheType.Shape,
            liveBeautyConfig.fileDownloadProvider,
            bodyEffectUrl != effect.url
        )
        LogWrapper.error(
            logTag,
            "downloadBodyEffect: $effect, effectPath=$effectPath, " +
                    ", forceDownLoad=${bodyEffectUrl != effect.url}, " +
                    ", bodyEffectUrl=$bodyEffectUrl, " +
                    ", url=${effect.url}"
        )

        // A null path is ignored here. An empty path is still stored, but isReady treats it as not
        // ready, and the state below becomes Failure.
        updateBodyPath(effect, effectPath)
        // For example, "/x/body" gives Success("/x/body"), while null or "" gives Failure.
        val effectDownloadStateFinish =
            effectPath?.takeIf { it.isNotEmpty() }?.let {
                EffectDownloadState.Success(it)
            } ?: EffectDownloadState.Failure
        updateDownloadState(effect, effectDownloadStateFinish)
    }

    /**
     * Picks the first whole-body effect and returns it only after downloadServerEffect has
     * completed. Returns null when the list is null or holds no whole-body effect, and then
     * nothing is downloaded.
     */
    suspend fun findBodyEffectAndDownload(simpleEffects: List<ServerEffect>?): ServerEffect? {
        val effect = simpleEffects?.firstOrNull { item -> item.isWholeBody() } ?: return null
        downloadServerEffect(effect)
        return effect
    }

    /**
     * The key includes the current uid, so each user has separate red-point flags; for example
     * RedPoint.GESTURE_CATEGORY becomes "red_point_GESTURE_CATEGORY_<uid>".
     */
    override fun setRedPointStatus(
        redPoint: RedPoint,
        status: Boolean
    ) {
        val key = "red_point_${redPoint.name}_${loginService.uid}"
        getDefaultSharedPreferences().edit().apply {
            LogWrapper.info(logTag, "saveRedPointStatus: $key, $redPoint, $status")
            putBoolean(key, status)
            apply()
        }
    }

    /**
     * Returns false for a key that was never saved.
     */
    override fun hasRedPoint(redPoint: RedPoint): Boolean {
        val key = "red_point_${redPoint.name}_${loginService.uid}"
        return getDefaultSharedPreferences().getBoolean(key, false).apply {
            LogWrapper.info(logTag, "getRedPointStatus: $key, $this")
        }
    }

    /**
     * Each check passes when its list holds no whole-body effect. Otherwise it passes only when
     * bodyCacheUrlFlow has a non-empty path for that effect's key. For example, if the selected
     * list holds a whole-body effect with id 3, name "b" and md5 "m", and the map lacks "3_b_m",
     * the result is false even when the downloaded list has none.
     */
    override fun isReady(): Boolean {
        val bodyCacheUrls = bodyCacheUrlFlow.value
        val downloadedBodyReady =
            getDownloadedEffectFlow().value?.firstOrNull { serverEffect ->
                serverEffect.isWholeBody()
            }?.run {
                bodyCacheUrls?.get("${this.id}_${this.name}_${this.md5}").isNullOrEmpty().apply {
                    LogWrapper.error(
                        logTag,
                        "isBodyEffectReady: default body:${this@run.toSimpleString()} isNullOrEmpty:$this"
                    )
                }.not()
            } ?: true
        val selectedBodyReady = getSelectedEffectFlow().value?.firstOrNull { serverEffect ->
            serverEffect.isWholeBody()
        }?.run {
            bodyCacheUrls?.get("${this.id}_${this.name}_${this.md5}").isNullOrEmpty()
                .apply {
                    LogWrapper.error(
                        logTag,
                        "isBodyEffectReady: new body:${this@run.toSimpleString()} isNullOrEmpty:$this"
                    )
                }.not()
        } ?: true
        return selectedBodyReady && downloadedBodyReady
    }

    /**
     * The list is replaced, not merged; an empty list makes fetchData return without a request.
     */
    override fun updateEffectTypes(types: ArrayList<String>) {
        LogWrapper.error(logTag, "updateOvoDataTypes: typeNames=$types")
        requiredTypeNames.clear()
        requiredTypeNames.addAll(types)
    }

    /**
     * Only logs the default data; nothing is published.
     */
    override fun initEffects() {
        LogWrapper.error(logTag, "initLocalDefaultData: $defaultData")
    }

    /**
     * Only the eight per-type flows below are cleared. The server-effect flows, emoji, makeup,
     * all-group and body-pair flows keep their values, and red-point flags in shared preferences
     * stay as they are.
     */
    override fun releaseEffects() {
        LogWrapper.error(logTag, "resetAllData")

        // Only values are replaced during the iteration, not keys, so the map is never modified
        // structurally while iterating.
        for ((type) in dataSourceMap) {
            dataSourceMap[type] = EffectDataSource.UnKnowCache
        }
        expressionFlow.value = null
        decalFlow.value = null
        filterFlow.value = null
        effectFlow.value = null
        flatFlow.value = null
        gestureFlow.value = null
        skinFlow.value = null
        mattingFlow.value = null

        for ((type) in redPointMap) {
            redPointMap[type] = false
        }
        bodyCacheUrlFlow.value = null
        downloadStateFlow.value = null
        noticeGroupState.value = null
        LogWrapper.error(logTag, "resetAllData: finish")
    }

    /**
     * Compares effect ids in the file cache for tag with the new result and sets the red point
     * when the new result holds an id the cache lacks. It never clears a red point, and it does
     * nothing when there is no cache yet, such as on the first fetch.
     */
    open suspend fun handleRedPoint(
        tag: String,
        newResult: List<EffectGroup>?,
        redPoint: RedPoint
    ) {
        val cacheResultById = HashSet<Int>().apply {
            fetchEffectListFromFile(tag)?.forEach { group ->
                LogWrapper.info(logTag, "handleRedPoint: groupname=${group.name} size=${group.emoticonsList.size}")
                group.emoticonsList.forEach { effect ->
                    add(effect.id)
                }
            }
        }
        if (cacheResultById.isEmpty()) {
            LogWrapper.error(logTag, "handleRedPoint: cacheResult isEmpty")
        } else {
            LogWrapper.info(logTag, "handleRedPoint: cacheResult=$cacheResultById")
            val newResultById = HashSet<Int>().apply {
                newResult?.forEach { group ->
                    group.emoticonsList.forEach { effect ->
                        add(effect.id)
                    }
                }
            }
            LogWrapper.info(logTag, "handleRedPoint: newResultById=$newResultById")
            // newResultById中包含cacheResultById的元素可以视为没有差异
            val dif = newResultById - cacheResultById
            LogWrapper.error(logTag, "handleRedPoint: tag=$tag, redPoint=$redPoint, dif=$dif")
            // For example, cached ids {1, 2} and new ids {2, 3} give dif {3}, which turns the red
            // point on; new ids {1} give an empty dif.
            if (dif.isNotEmpty()) {
                setRedPointStatus(redPoint, true)
            }
        }
    }

    /**
     * 刷新指定type的特效列表
     */
    protected open suspend fun fetchData() {
        // Sends every required type in one request; subclasses may override this.
        LogWrapper.error(logTag, "fetchData: start, requiredTypeNames=$requiredTypeNames")
        fetchAllDataAndParse(requiredTypeNames)
    }

    /**
     * handleRedPoint must run before cacheEffectListToFile, because it compares against the
     * previous cache; writing first would make every difference empty.
     */
    protected suspend fun fetchDecalData() {
        val result = remoteRequest?.fetchEffectGroupsByType(DECAL_TYPE)
        if (result is Result.Success) {
            val data = result.value
            handleRedPoint(DECAL_TYPE, data, RedPoint.STICKER_CATEGORY)
            dataSourceMap[DECAL_TYPE] = EffectDataSource.SourceServer
            decalFlow.value = data
            cacheEffectListToFile(DECAL_TYPE, data)
            LogWrapper.error(logTag, "fetchDecalData: from net finish, value=$result")
        } else {
            // With no readable cache the data is null, which resets decalFlow to not loaded.
            val data = fetchEffectListFromFile(DECAL_TYPE)
            dataSourceMap[DECAL_TYPE] = EffectDataSource.SourceCache
            decalFlow.value = data
            LogHelper.logListValue(
                "fetchDecalData: from cache finish, value=",
                data,
                logTag
            )
        }
    }

    /**
     * Same server-then-cache flow as the decal fetch, but without red-point tracking.
     */
    protected suspend fun fetchEffectData() {
        val result = remoteRequest?.fetchEffectGroupsByType(EFFECT_TYPE)
        if (result is Result.Success) {
            dataSourceMap[EFFECT_TYPE] = EffectDataSource.SourceServer
            val data = result.value
            effectFlow.value = data
            cacheEffectListToFile(EFFECT_TYPE, data)
            LogWrapper.error(logTag, "fetchEffectData: from net finish, value=$result")
        } else {
            val data = fetchEffectListFromFile(EFFECT_TYPE)
            dataSourceMap[EFFECT_TYPE] = EffectDataSource.SourceCache
            effectFlow.value = data
            LogHelper.logListValue(
                "fetchEffectData: from cache finish, value=",
                data,
                logTag
            )
        }
    }

    protected suspend fun fetchFilterData() {
        val result = remoteRequest?.fetchEffectGroupsByType(FILTER_TYPE)
        if (result is Result.Success) {
            dataSourceMap[FILTER_TYPE] = EffectDataSource.SourceServer
            val data = result.value
            filterFlow.value = data
            cacheEffectListToFile(FILTER_TYPE, data)
            LogWrapper.error(logTag, "fetchFilterData: from net finish, value=$result")
        } else {
            val data = fetchEffectListFromFile(FILTER_TYPE)
            dataSourceMap[FILTER_TYPE] = EffectDataSource.SourceCache
            filterFlow.value = data
            LogHelper.logListValue(
                "fetchFilterData: from cache finish, value=",
                data,
                logTag
            )
        }
    }

    /**
     * As in the decal fetch, the red-point comparison has to read the old cache before the new
     * list overwrites it.
     */
    protected suspend fun fetchGestureData() {
        val result = remoteRequest?.fetchEffectGroupsByType(GESTURE_TYPE)
        if (result is Result.Success) {
            val data = result.value
            handleRedPoint(GESTURE_TYPE, data, RedPoint.GESTURE_CATEGORY)
            dataSourceMap[GESTURE_TYPE] = EffectDataSource.SourceServer
            gestureFlow.value = data
            cacheEffectListToFile(GESTURE_TYPE, data)
            LogWrapper.error(logTag, "fetchGestureData: from net, value=$result")
        } else {
            val data = fetchEffectListFromFile(GESTURE_TYPE)
            dataSourceMap[GESTURE_TYPE] = EffectDataSource.SourceCache
            gestureFlow.value = data
            LogHelper.logListValue(
                "fetchGestureData: from cache, value=", data, logTag
            )
        }
    }

    /**
     * The PCYY_BACKGROUND_TYPE list is published on mattingFlow and cached as its own file.
     */
    protected suspend fun fetchMattingData() {
        val result = remoteRequest?.fetchEffectGroupsByType(PCYY_BACKGROUND_TYPE)
        if (result is Result.Success) {
            dataSourceMap[PCYY_BACKGROUND_TYPE] = EffectDataSource.SourceServer
            val data = result.value
            mattingFlow.value = data
            cacheEffectListToFile(PCYY_BACKGROUND_TYPE, data)
            LogWrapper.error(logTag, "fetchMattingData: from net finish, value=$result")
        } else {
            val data = fetchEffectListFromFile(PCYY_BACKGROUND_TYPE)
            dataSourceMap[PCYY_BACKGROUND_TYPE] = EffectDataSource.SourceCache
            mattingFlow.value = data
            LogHelper.logListValue(
                "fetchMattingData: from cache finish, value=",
                data,
                logTag
            )
        }
    }

    /**
     * Same server-then-cache flow; no red point is tracked for skin.
     */
    protected suspend fun fetchSkinData() {
        val result = remoteRequest?.fetchEffectGroupsByType(SKIN_TYPE)
        if (result is Result.Success) {
            dataSourceMap[SKIN_TYPE] = EffectDataSource.SourceServer
            val data = result.value
            skinFlow.value = data
            cacheEffectListToFile(SKIN_TYPE, data)
            LogWrapper.error(logTag, "fetchSkinData: from net, value=$result")
        } else {
            val data = fetchEffectListFromFile(SKIN_TYPE)
            dataSourceMap[SKIN_TYPE] = EffectDataSource.SourceCache
            skinFlow.value = data
            LogHelper.logListValue(
                "fetchSkinData: from cache, value=", data, logTag
            )
        }
    }

    /**
     * Copies each group's bid into its effects in place; a null list does nothing.
     */
    fun assignGroupBid(groupList: List<EffectGroup>?) {
        groupList?.forEach { group ->
            group.emoticonsList.forEach { effect ->
                effect.groupBid = group.bid
            }
        }
    }

    // 缓存特效信息到文件
    suspend fun cacheEffectListToFile(tag: String, datas: List<EffectGroup>?) {
        // Null or empty lists are not written, so an empty server result leaves the previous cache
        // file in place.
        if (!datas.isNullOrEmpty()) {
            withContext(Dispatchers.IO) {
                try {
                    // Ensures the directory for the current user exists before writing.
                    createCacheDirectory()
                    val jsonString = GsonUtil.toJson(datas)
                    // A null JSON string skips the write without logging an error.
                    if (jsonString != null) {
                        val cacheDirPath = buildCacheDirPath()
                        val filePath = cacheDirPath + File.separator + tag + ".txt"
                        writeFile(filePath, jsonString)
                        LogWrapper.error(logTag, "cacheEffectListToFile: success $tag, filePath = $filePath")
                    }
                } catch (e: Exception) {
                    LogWrapper.error(logTag, "cacheEffectListToFile: onError ${e.message}")
                }
            }
        } else {
            LogWrapper.debug(logTag, "cacheEffectListToFile: tag:$tag, data empty, ignore!")
        }
    }

    /**
     * Requests every type at once. On success the combined list is cached and all dataSourceMap
     * types are marked as server-sourced. Otherwise the combined cache is read, and types are
     * marked as cache-sourced only if it exists. Requested types missing from the list are set to
     * empty, and the list is passed to handleEffectGroups.
     */
    suspend fun fetchAllDataAndParse(typeNames: List<String>) {
        if (typeNames.isEmpty()) {
            LogWrapper.debug(logTag, "fetchAllDataAndParse: ignore, typeNames is empty")
            return
        }
        // A null remoteRequest gives null here, which follows the cache branch.
        val dataResult = remoteRequest?.fetchEffectGroupsByTypes(typeNames)
        val value =
            if (dataResult is Result.Success) {
                // Every type in dataSourceMap is relabelled, including types that were not
                // requested.
                val resList = dataResult.getOrNull()
                cacheEffectListToFile(
                    ALL_DATA_TYPE,
                    resList
                )
                for ((type) in dataSourceMap) {
                    dataSourceMap[type] = EffectDataSource.SourceServer
                }
                resList
            } else {
                val cacheList =
                    fetchEffectListFromFile(
                        ALL_DATA_TYPE
                    )
                if (cacheList != null) {
                    for ((type) in dataSourceMap) {
                        dataSourceMap[type] = EffectDataSource.SourceCache
                    }
                }
                LogWrapper.error(logTag, "fetchAllDataAndParse: from cache")
                cacheList
            }
        // When both the server and the cache give nothing, value is null, so no flow is touched
        // and handleEffectGroups is not called.
        value?.run {
            val resultTypeNames = map { group -> group.typeName }
            // For example, typeNames [filter, decal] with groups whose typeName is only filter
            // give [decal], so decalFlow receives an empty list.
            val noResultTypeNames = typeNames - resultTypeNames.toSet()
            LogHelper.logListValue(
                "fetchAllDataAndParse: noResultTypeNames:",
                noResultTypeNames,
                logTag
            )
            noResultTypeNames.forEach { type ->
                LogWrapper.error(
                    logTag,
                    "fetchAllDataAndParse: ->$type, fetch empty, notify empty list"
                )
                // Types without a flow in flowMap are skipped silently.
                flowMap[type]?.value = emptyList()
            }
            handleEffectGroups(value)
        }
    }

    /**
     * Returns the list parsed from "<tag>.txt" in the current user's cache directory, or null when
     * the file is empty, does not parse, or the read throws; errors are logged and never thrown.
     */
    suspend fun fetchEffectListFromFile(tag: String): List<EffectGroup>? {
        var value: List<EffectGroup>? = null
        withContext(Dispatchers.IO) {
            try {
                createCacheDirectory()
                val cacheDirPath = buildCacheDirPath()
                val filePath = cacheDirPath + File.separator + tag + ".txt"
                val fileData =
                    readFile(filePath)
                // An empty file is treated as no cache.
                if (fileData.isNotEmpty()) {
                    value =
                        GsonUtil.gson?.fromJson(
                            fileData,
                            object : TypeToken<List<EffectGroup>>() {}.type
                        )
                    // Leaves early after a successful parse, so the "no cache" log is written only
                    // when nothing usable was read.
                    if (value != null) return@withContext
                }
                LogWrapper.error(logTag, "fetchEffectListFromFile: ignore, tag:$tag no cache")
            } catch (e: Exception) {
                LogWrapper.error(logTag, "fetchEffectListFromFile: onError, tag:$tag, ${Log.getStackTraceString(e)}")
            }
        }
        LogWrapper.error(logTag, "fetchEffectListFromFile: cacheList = $value")
        return value
    }

    /**
     * The directory includes the uid, so a different logged-in user reads and writes a separate
     * cache.
     */
    private fun buildCacheDirPath(): String {
        return getEffectBaseDir() + File.separator + "EffectConfigCache" + File.separator + loginService.uid + File.separator
    }

    /**
     * Called before every read and write, so a missing directory is created on demand.
     */
    private fun createCacheDirectory() {
        val cacheDirPath = buildCacheDirPath()
        File(cacheDirPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }
    }
}

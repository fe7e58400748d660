/*
 * Supplies beauty-panel effect data by turning server or cached effect groups into per-panel
 * flows. fetchData cancels any earlier watcher coroutines and launches six new ones in scope. Each
 * watcher collects an inherited group flow (filter, flat or expression, emoji plus atmosphere,
 * matting) and re-emits the matching group's effects into a panel flow, marking red points and
 * caching to file along the way. reloadServerConfig and updateFaceEffects fetch the "flat" and
 * "expression" types, falling back to the file cache on failure and recording the source used in
 * dataSourceMap. The face white config flag picks which of those two sources feeds the face
 * panels, both when watching and when fetching, and releaseEffects cancels the same job list that
 * fetchData fills.
 */
package tv.athena.live.beauty.core.data.impl

import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.data.BeautyLocalDefaultData
import tv.athena.live.beauty.core.data.PublessConfigManager
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.tempdata.effectGroupsToString
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Apart from scope and publessConfigManager, the constructor arguments are only passed on to
 * AbsOvoConfigImpl; scope hosts every watcher coroutine started by fetchData.
 */
open class BaizhanOvoConfigImpl(
    val scope: CoroutineScope,
    val publessConfigManager: PublessConfigManager,
    liveBeautyConfig: ILiveBeautyConfig,
    loginService: ILoginService,
    channelConfig: IChannelConfig,
    defaultData: BeautyLocalDefaultData,
) : AbsOvoConfigImpl(scope, liveBeautyConfig, loginService, channelConfig, defaultData) {

    /**
     * Watcher jobs launched by fetchData; they are cancelled (not joined) and cleared at the next
     * fetchData and in releaseEffects, and the copy-on-write list lets those loops iterate while
     * another caller adds jobs.
     */
    private var dataMonitorJobs: CopyOnWriteArrayList<Job> = CopyOnWriteArrayList()

    /**
     * The simple (light) face effects: the effects of the "simpleshape" group.
     */
    val simpleEffectFlow = MutableStateFlow<List<ServerEffect>?>(null)

    init {
        // Replaces the inherited remoteRequest with one built with publessConfigManager;
        // reloadServerConfig and updateFaceEffects make their fetches through it.
        remoteRequest = BaizhanOvoEffectRemoteRequest(liveBeautyConfig, loginService, channelConfig, publessConfigManager)
    }

    /**
     * Never returns on its own: it keeps collecting until its job is cancelled, taking the first
     * "beautyfilter" group of each non-null list and publishing its effects to bodyEffectFlow.
     */
    private suspend fun getCommonFilterEffectList() {
        filterFlow.collect { value ->
            if (value == null) return@collect
            value.firstOrNull {
                it.bid == "beautyfilter"
            }?.let { effectGroup ->
                LogWrapper.info(TAG, "getCommonFilterEffectList: filter->[bid == 'beautyfilter'], value=${effectGroup.toSimpleString()}")
                handleRedPoint("common_filter_type", mutableListOf(effectGroup), RedPoint.STYLE_COMMON_FILTER)
                bodyEffectFlow.tryEmit(effectGroup.emoticonsList)

                // Caching must come after handleRedPoint, which diffs against the file under the
                // same tag; writing first would leave no new ids to find.
                cacheEffectListToFile("common_filter_type", mutableListOf(effectGroup))
            }
        }
    }

    private suspend fun getDetailFaceEffectList() {
        // The flag is read once when the watcher starts and a null value counts as false; a later
        // change only applies when fetchData relaunches the watchers.
        val isFaceWhiteConfig = publessConfigManager.getFaceWhiteConfig().value ?: false
        LogWrapper.info(TAG, "getDetailFaceEffectList: isFaceWhiteConfig=$isFaceWhiteConfig")
        // Last intelligent id sent, so setIntelligentId runs only when the "intellect_id" thumb
        // changes; e.g. emissions with thumbs "a", "a", "b" give two calls, with ["a"] and then
        // ["b"].
        var oldBid = ""
        if (!isFaceWhiteConfig) {
            // Flat-data path: the intelligent shaping pair is taken from the "intellect_flat"
            // group.
            getNewEffectGroupFlow().collect { allList ->
                handleIntelligentShapeData(allList)
            }
        } else {
            // White-config path: the expression flow supplies an intelligent id instead of a
            // render/calculate pair.
            getStickEffectGroupFlow().collect { stickerList ->
                stickerList?.firstOrNull {
                    "intellect_id" == it.bid
                }?.let {
                    if (oldBid != it.selectedThumb) {
                        oldBid = it.selectedThumb ?: ""
                        val mutableList = arrayListOf<String>()
                        mutableList.add(oldBid)
                        publessConfigManager.setIntelligentId(mutableList)
                    }
                }
            }
        }
    }

    /**
     * Same source split as getDetailFaceEffectList, with the "simpleshape" group's effects also
     * published to simpleEffectFlow; both watchers run side by side, each with its own oldBid.
     */
    private suspend fun getSimpleFaceEffectList() {
        val isFaceWhiteConfig = publessConfigManager.getFaceWhiteConfig().value ?: false
        LogWrapper.info(TAG, "getSimpleFaceEffectList: isFaceWhiteConfig=$isFaceWhiteConfig")
        var oldBid = ""
        if (!isFaceWhiteConfig) {
            getNewEffectGroupFlow().collect { allList ->
                handleIntelligentShapeData(allList)
                // A list without a "simpleshape" group emits nothing, so simpleEffectFlow keeps
                // its previous value, such as the default set by initEffects.
                allList?.firstOrNull { it.bid == "simpleshape" }?.let { simpleEffectFlow.tryEmit(it.emoticonsList) }
            }
        } else {
            getStickEffectGroupFlow().collect { stickerList ->
                stickerList?.firstOrNull { it.bid == "simpleshape" }?.let { simpleEffectFlow.tryEmit(it.emoticonsList) }
                stickerList?.firstOrNull {
                    "intellect_id" == it.bid
                }?.let {
                    if (oldBid != it.selectedThumb) {
                        oldBid = it.selectedThumb ?: ""
                        val mutableList = arrayListOf<String>()
                        mutableList.add(oldBid)
                        publessConfigManager.setIntelligentId(mutableList)
                    }
                }
            }
        }
    }

    /**
     * Mirrors getCommonFilterEffectList for the "stylefilter" group, publishing into
     * stickerEffectFlow, the flow getCachedEffectFlow returns.
     */
    private suspend fun getStyleMakeupEffectList() {
        filterFlow.collect { value ->
            if (value == null) return@collect
            value.firstOrNull {
                it.bid == "stylefilter"
            }?.let { effectGroup ->
                LogWrapper.info(TAG, "getStyleMakeupEffectList: value=${effectGroup.toSimpleString()}")
                handleRedPoint("common_style_makeup_type", mutableListOf(effectGroup), RedPoint.STYLE_MAKEUP_FILTER)
                stickerEffectFlow.tryEmit(effectGroup.emoticonsList)
                cacheEffectListToFile("common_style_makeup_type", mutableListOf(effectGroup))
            }
        }
    }

    /**
     * Rebuilds the emoji panel list whenever the expression or the effect flow emits; a null list
     * from either side adds no groups.
     */
    private fun bindEmojiEffectGroupsFlow(): Flow<List<EffectGroup>> {
        return expressionFlow.combine(effectFlow) { allExpressData, allAtmosphereData ->
            val realExpressDataList = allExpressData?.filter { it.categoryGroupId == "1" }
            val realAtmosphereData = if (isAtmosphereEnabled()) {
                allAtmosphereData
            } else {
                LogWrapper.info(TAG, "handleEmojiEffectGroups: disable atmosphere")
                null
            }

            // Placeholder group with no effects that always sits at index 0 for the follow page.
            val followEffectGroup = EffectGroup(
                0, "emoji_follow", "", "", "", "",
                "", "", null, emptyList()
            )
            val emojiEffectGroupList = mutableListOf<EffectGroup>()
            emojiEffectGroupList.add(0, followEffectGroup)

            realExpressDataList?.run {
                emojiEffectGroupList.addAll(this)
            }

            realAtmosphereData?.let { atmosphereList ->
                atmosphereList.forEach {
                    // Tags the atmosphere groups in place, so the same objects held by the effect
                    // flow carry the "Atmosphere" type too.
                    it.effectGroupType = "Atmosphere"
                }

                // Atmosphere groups go in at index 3 once the list holds more than four groups
                if (emojiEffectGroupList.size > 4) {
                    // E.g. follow plus four expression groups (size 5) puts the atmosphere groups
                    // after the follow group and two expression groups; with size 3 they are
                    // appended at the end.
                    emojiEffectGroupList.addAll(3, atmosphereList)
                } else {
                    emojiEffectGroupList.addAll(atmosphereList)
                }
            }
            // Red points and the emoji cache are only updated when both sources have data, so a
            // partial combination does not overwrite the cache; with atmosphere disabled
            // realAtmosphereData is null and this step is skipped.
            if (realExpressDataList != null && realAtmosphereData != null) {
                handleRedPoint("emoji_type", emojiEffectGroupList, RedPoint.EMOJI_CATEGORY)
                cacheEffectListToFile("emoji_type", emojiEffectGroupList)
            }
            LogWrapper.info(TAG, "handleEmojiEffectGroups: value=${emojiEffectGroupList.effectGroupsToString()}")
            emojiEffectGroupList
        }
    }

    /**
     * Publishes a (render, calculate) pair from the "intellect_flat" group, which needs one effect
     * with both thumbs and one with neither; otherwise it falls through to the source check below.
     */
    private fun handleIntelligentShapeData(allList: List<EffectGroup>?) {
        allList?.firstOrNull {
            "intellect_flat" == it.bid
        }?.let {
            LogWrapper.info(TAG, "handleIntelligentShapeData: value=${it.toSimpleString()}")

            // The effect without any thumbs is used for calculation, the one with both thumbs for rendering
            val targetCalculate = it.emoticonsList.firstOrNull { emoticons ->
                emoticons.selectedThumb.isNullOrEmpty() && emoticons.normalThumb.isNullOrEmpty()
            }

            val targetRender = it.emoticonsList.firstOrNull { emoticons ->
                !emoticons.normalThumb.isNullOrEmpty() && !emoticons.selectedThumb.isNullOrEmpty()
            }
            if (targetRender != null && targetCalculate != null) {
                LogWrapper.info(TAG, "handleIntelligentShapeData: targetRender=${targetRender.toSimpleString()}, targetCalculate=${targetCalculate.toSimpleString()}")
                // Returning here skips the null emission below.
                bodyEffectPairFlow.tryEmit(Pair(targetRender, targetCalculate))
                return
            }
        }
        // Null is emitted only when the "flat" source is the server; with cached or unknown
        // data the previous pair stays in the flow.
        val isSourceServer = dataSourceMap["flat"] == EffectDataSource.SourceServer
        LogWrapper.info(TAG, "handleIntelligentShapeData: data empty, isSourceServer=$isSourceServer")
        if (isSourceServer) {
            bodyEffectPairFlow.tryEmit(null)
        }
    }

    /**
     * Atmosphere stays enabled unless the blacklist holds the exact string "atmosphere"; a null
     * blacklist leaves it on.
     */
    private fun isAtmosphereEnabled(): Boolean {
        publessConfigManager.getBlackList().value?.let {
            for (s in it) {
                if (s == "atmosphere") {
                    return false
                }
            }
        }
        return true
    }

    override fun getServerEffectFlow(): StateFlow<List<ServerEffect>?> = bodyEffectFlow

    /**
     * On success "flat" is marked server-sourced, which lets handleIntelligentShapeData clear the
     * pair when the group is missing; on any other result the file cache is used and marked as
     * cache-sourced even if it holds nothing.
     */
    override suspend fun reloadServerConfig() {
        val result = remoteRequest?.fetchEffectGroupsByType("flat")
        if (result is Result.Success) {
            // The source is recorded before emitting, so collectors of flatFlow that read
            // dataSourceMap see the matching value.
            dataSourceMap["flat"] = EffectDataSource.SourceServer
            flatFlow.tryEmit(result.getOrNull())
            cacheEffectListToFile("flat", result.getOrNull())

            LogWrapper.info(TAG, "fetchFlatData: from net finish, value=${result.toSimpleString()}")
        } else {
            val cacheList = fetchEffectListFromFile("flat")
            dataSourceMap["flat"] = EffectDataSource.SourceCache
            flatFlow.tryEmit(cacheList)
            LogWrapper.info(TAG, "fetchFlatData: from cache, value=${cacheList?.let { it.effectGroupsToString() }}")
        }
    }

    /**
     * refreshNotice runs before the matting group flow is returned; the flow itself is filled by
     * the matting watcher that fetchData starts.
     */
    override suspend fun loadEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        refreshNotice()
        return allGroupFlow
    }

    /**
     * A new flow that stays null on each call, so no recommended groups are ever offered.
     */
    override fun getRecommendEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        return MutableStateFlow(null)
    }

    override suspend fun fetchData() {
        LogWrapper.info(TAG, "fetchData: dataMonitorJobList:${dataMonitorJobs.size}")
        // Cancelling first keeps a second fetchData from leaving two watchers on the same flows;
        // the base fetchData runs only after all six jobs are launched.
        dataMonitorJobs.forEach {
            it.cancel()
        }
        dataMonitorJobs.clear()
        val getDetailFaceEffectListJob = scope.launch {
            getDetailFaceEffectList()
        }
        dataMonitorJobs.add(getDetailFaceEffectListJob)
        val getSimpleFaceEffectListJob = scope.launch {
            getSimpleFaceEffectList()
        }
        dataMonitorJobs.add(getSimpleFaceEffectListJob)

        val getCommonFilterEffectListJob = scope.launch {
            getCommonFilterEffectList()
        }
        dataMonitorJobs.add(getCommonFilterEffectListJob)
        val getStyleMakeupEffectListJob = scope.launch {
            getStyleMakeupEffectList()
        }
        dataMonitorJobs.add(getStyleMakeupEffectListJob)
        val getEmojiEffectGroupsListJob = scope.launch {
            bindEmojiEffectGroupsFlow().collect {
                // makeupFlow holds the combined emoji groups; getFaceEffectGroupFlow and
                // fetchEffectGroupFlow return it.
                makeupFlow.emit(it)
            }
        }
        dataMonitorJobs.add(getEmojiEffectGroupsListJob)
        // The matting panel's groups: its follow and local ("mine") pages first, then the catalogue's backgrounds.
        val getMattingEffectGroupsListJob = scope.launch {
            // Null values are skipped, so allGroupFlow is set only once matting data exists; e.g.
            // three background groups give a five-item list.
            mattingFlow.filterNotNull().collect {
                allGroupFlow.emit(listOf(
                    EffectGroup(0, "matting_follow", "", "", "", "", "", "", null, emptyList()),
                    EffectGroup(1, "matting_my_local", "", "", "", "", "", "", null, emptyList())
                ) + it)
            }
        }
        dataMonitorJobs.add(getMattingEffectGroupsListJob)

        super.fetchData()
    }

    override fun getUserEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        return gestureFlow
    }

    override val logTag: String = TAG

    override fun getCachedEffectFlow(): StateFlow<List<ServerEffect>?>
        {
            return stickerEffectFlow
        }

    /**
     * Sets the red point only when the new data holds an effect id missing from the file cached
     * under tag, and never clears it. A missing or empty cache returns early, so a first load
     * shows no red point. E.g. cached ids {1,2} with new ids {2,3} give dif {3} and set the point;
     * new ids {1} set nothing.
     */
    override suspend fun handleRedPoint(tag: String, newResult: List<EffectGroup>?, redPoint: RedPoint) {
        val cacheIdSet = HashSet<Int>()
        val cacheResult = fetchEffectListFromFile(tag)
        cacheResult?.forEach { groupDetail ->
            LogWrapper.info(TAG, "handleRedPoint: groupname = ${groupDetail.name} emotionListSize = ${groupDetail.emoticonsList.size}")
            groupDetail.emoticonsList.forEach {
                cacheIdSet.add(it.id)
            }
        }
        if (cacheIdSet.isEmpty()) {
            LogWrapper.info(TAG, "handleRedPoint: cacheResult isEmpty")
            return
        }
        LogWrapper.info(TAG, "handleRedPoint: cacheResult = $cacheIdSet")


        val newResultById = HashSet<Int>()
        newResult?.forEach { groupDetail ->
            groupDetail.emoticonsList.forEach {
                newResultById.add(it.id)
            }
        }
        LogWrapper.info(TAG, "handleRedPoint: newResultById = $newResultById")
        val dif = newResultById - cacheIdSet
        LogWrapper.info(TAG, "handleRedPoint: tag=$tag, redPoint=$redPoint, dif=$dif")
        if (dif.isNotEmpty()) {
            setRedPointStatus(redPoint, true)
        }
    }

    override fun getFaceEffectGroupFlow(): StateFlow<List<EffectGroup>?>
        {
            // Logs the current emoji group count each time the flow is requested.
            return makeupFlow.also {
                LogWrapper.info(TAG, "getEmojiListFlow: size=${it.value?.size}")
            }
        }

    /**
     * Routes groups to the flowMap entry whose key equals their typeName; every key gets an
     * emission, an empty list when no group matches, and only decal and gesture also go through
     * red points and caching.
     */
    override suspend fun handleEffectGroups(list: List<EffectGroup>) {
        LogWrapper.info(TAG, "parseData: all data=${list.effectGroupsToString()}")
        flowMap.entries.forEach { entry ->
            val key = entry.key
            val value = list.filter { it.typeName == key }
            if (!flowMap.containsKey(key)) {
                LogWrapper.error(TAG, "parseData: miss typeName=$key")
                return@forEach
            }
            flowMap[key]!!.tryEmit(value)

            when (key) {
                "decal" -> {
                    // Red points are checked before caching for the same reason as in
                    // getCommonFilterEffectList.
                    handleRedPoint("decal", value, RedPoint.STICKER_CATEGORY)
                    cacheEffectListToFile("decal", value)
                }
                "gesture" -> {
                    handleRedPoint("gesture", value, RedPoint.GESTURE_CATEGORY)
                    cacheEffectListToFile("gesture", value)
                }
            }
            LogWrapper.info(TAG, "parseData: typeName=$key, value=${flowMap[key]?.value?.let { it.effectGroupsToString() }}")
        }
    }


    /**
     * Same server-or-cache pattern as reloadServerConfig for the "expression" type, which feeds
     * the emoji combine and the white-config face watchers.
     */
    override suspend fun updateFaceEffects() {
        val result = remoteRequest?.fetchEffectGroupsByType("expression")
        if (result is Result.Success) {
            LogWrapper.info(TAG, "fetchExpressData: from net finish, value=${result.toSimpleString()}")
            dataSourceMap["expression"] = EffectDataSource.SourceServer
            expressionFlow.tryEmit(result.getOrNull())
            cacheEffectListToFile("expression", result.getOrNull())
        } else {
            val cacheList = fetchEffectListFromFile("expression")
            dataSourceMap["expression"] = EffectDataSource.SourceCache
            expressionFlow.tryEmit(cacheList)
            LogWrapper.info(TAG, "fetchExpressData: from cache finish, value=${result?.toSimpleString()}")
        }
    }

    override fun getStickEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        return expressionFlow
    }

    override fun getSpecialEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        return decalFlow
    }

    override fun getBodyEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        return skinFlow
    }

    override fun getFilterEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        return filterFlow
    }

    override suspend fun fetchEffectGroupFlow(): StateFlow<List<EffectGroup>?> {
        LogWrapper.info(TAG, "getAndUpdateEmojiListFlow: fetchEffectData --> fetchExpressData")
        // Red points are synced before the expression fetch; the returned makeupFlow changes only
        // once a running emoji watcher recombines the new data.
        syncRedPoints()
        updateFaceEffects()
        return makeupFlow
    }

    override fun getEffectGroupFlow(): StateFlow<List<EffectGroup>?>
        {
            return emojiFlow
        }

    override fun getNewEffectGroupFlow(): StateFlow<List<EffectGroup>?>
        {
            return flatFlow
        }

    override fun getDownloadedEffectFlow(): StateFlow<List<ServerEffect>?>
        {
            return simpleEffectFlow.also {
                LogWrapper.info(TAG, "getSimpleFaceEffectListFlow: size=${it.value?.size}")
            }
        }

    /**
     * Refreshes whichever source the white-config flag selects, then returns emojiFlow's current
     * value rather than the fetched list.
     */
    override suspend fun fetchEffectGroups(): List<EffectGroup>? {
        val isFaceWhiteConfig = publessConfigManager.getFaceWhiteConfig().value ?: false
        if (isFaceWhiteConfig) {
            LogWrapper.info(TAG, "getAndUpdateDetailFaceEffectList: -> fetchExpressData")
            updateFaceEffects()
        } else {
            LogWrapper.info(TAG, "getAndUpdateDetailFaceEffectList: -> fetchFlatData")
            reloadServerConfig()
        }
        return emojiFlow.value
    }

    /**
     * The fetch does not wait for the simple-face watcher, so the returned value shows the new
     * data only if that watcher has already collected it.
     */
    override suspend fun fetchServerEffectList(): List<ServerEffect>? {
        val isFaceWhiteConfig = publessConfigManager.getFaceWhiteConfig().value ?: false
        if (isFaceWhiteConfig) {
            LogWrapper.info(TAG, "getAndUpdateSimpleFaceEffectList: -> fetchExpressData")
            updateFaceEffects()
        } else {
            LogWrapper.info(TAG, "getAndUpdateSimpleFaceEffectList: -> fetchFlatData")
            reloadServerConfig()
        }
        return simpleEffectFlow.value
    }

    override suspend fun fetchLocalEffectGroups(): List<EffectGroup>? {
        return null
    }

    override suspend fun loadServerEffectList(): List<ServerEffect>? {
        return null
    }

    override fun getSkinEffectGroupFlow(): StateFlow<List<EffectGroup>?>
        {
            return effectFlow
        }

    /**
     * Face panel types resolve to the raw type the white-config flag selects, e.g.
     * "simple_face_type" with the flag false reports the "flat" source; a type never fetched
     * reports UnKnowCache.
     */
    override fun getDataSource(type: String): EffectDataSource {
        return when (type) {
            "simple_face_type" -> {
                val isFaceWhiteConfig = publessConfigManager.getFaceWhiteConfig().value ?: false
                if (isFaceWhiteConfig) {
                    getDataSource("expression")
                } else {
                    getDataSource("flat")
                }
            }

            "detical_face_type" -> {
                val isFaceWhiteConfig = publessConfigManager.getFaceWhiteConfig().value ?: false
                if (isFaceWhiteConfig) {
                    getDataSource("expression")
                } else {
                    getDataSource("flat")
                }
            }
            else -> {
                dataSourceMap[type] ?: EffectDataSource.UnKnowCache
            }
        }
    }

    /**
     * Holds the pair written by handleIntelligentShapeData, which can be null after a server load
     * without a usable "intellect_flat" group.
     */
    override fun getEffectPairFlow(): StateFlow<Pair<ServerEffect?, ServerEffect?>?>
        {
            return bodyEffectPairFlow
        }

    override fun getSelectedEffectFlow(): StateFlow<List<ServerEffect>?>
        {
            return MutableStateFlow(null)
        }

    /**
     * Seeds the old default lists after the base initialisation, so simpleEffectFlow starts with a
     * single local default face.
     */
    override fun initEffects() {
        super.initEffects()
        emojiFlow.tryEmit(defaultData.defaultBeautyListsOld)
        simpleEffectFlow.tryEmit(listOf<ServerEffect>(defaultData.localDefaultFaceOld))
    }

    /**
     * Cancels the jobs that fetchData launched before the base release runs; watching resumes only
     * with another fetchData call.
     */
    override fun releaseEffects() {
        LogWrapper.info(TAG, "resetData: cancel dataMonitorJob, size=${dataMonitorJobs.size}")
        dataMonitorJobs.forEach {
            it.cancel()
        }
        dataMonitorJobs.clear()
        super.releaseEffects()
    }

    companion object {
        private const val TAG = "BaizhanOvoConfigImpl"
    }
}

/*
 * Gathers the beauty-effect data managers behind ICoreEffectDataApi and routes each call to the
 * manager that owns that data. One coroutine scope and one BeautyLocalDefaultData instance are
 * built here and shared with the managers. Most methods forward to a single manager and log, and
 * the observe methods return that manager's StateFlow. clearEffectCache is the full reload path:
 * it cancels the previous fetch job, resets state, launches a fresh fetch on the scope and waits
 * for it. destroy resets the managers and cancels the scope. Several loaders refresh only outside
 * the OnAir stage, unless their cached list is small enough.
 */
package tv.athena.live.beauty.core.data

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.BeautyRankEffectConfig
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.api.bean.FocusBlackConfig
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.api.bean.PerfConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.api.bean.StickerConfig
import tv.athena.live.beauty.core.api.channel.IChannelConfig
import tv.athena.live.beauty.core.bean.UserConfig
import tv.athena.live.beauty.core.data.inter.IOvoConfigApi
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.core.venus.VenusHandleCore
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.findFlowAsStateFlow
import tv.athena.live.beauty.utils.isWholeBody

/**
 * The mutable fields of this class are uid, fetchJob and the dataState flow; everything else lives
 * in managers built from the constructor arguments. The two nullable APIs are handed on without
 * any null check here.
 */
internal class CoreDataImpl(
    liveBeautyScope: CoroutineScope,
    liveBeautyConfig: ILiveBeautyConfig,
    beautyConfigApi: IBeautyConfigApi?,
    liveRoomInfoApi: ILiveRoomInfoApi?,
    loginService: ILoginService,
    liveStatusService: ILiveStatusService,
    channelConfig: IChannelConfig
) : ICoreEffectDataApi {

    /**
     * Kept so that canUpdateOvoData can read the current live stage through getLiveStatusService.
     */
    private val liveStatusService = liveStatusService

    /**
     * Starts at NONE. clearEffectCache sets it to RELOAD when a reload begins and to FINISH when
     * the newest reload's job has ended.
     */
    private val dataState = MutableStateFlow<CoreDataState>(CoreDataState.NONE)

    /**
     * Logs any uncaught exception from a coroutine launched on scope. Because scope has a
     * SupervisorJob, a failing fetch is reported here instead of cancelling the other coroutines
     * that share the scope.
     */
    private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {
        override fun handleException(c: CoroutineContext, tr: Throwable) {
            LogWrapper.error(TAG, "handler coroutine error", tr)
        }
    }

    /**
     * The new SupervisorJob has no parent and replaces the Job from liveBeautyScope's context. So
     * this scope is not ended by cancelling liveBeautyScope; destroy ends it with scope.cancel().
     * Work launched here runs on Dispatchers.IO.
     */
    private val scope: CoroutineScope = CoroutineScope(
        liveBeautyScope.coroutineContext + Dispatchers.IO + SupervisorJob() + exceptionHandler
    )

    /**
     * This one instance is passed to both ovoConfigApi and defaultConfigManager.
     * setLocalDefaultData changes its contents in place rather than replacing it, so both managers
     * keep the same object.
     */
    private val localDefaultData = BeautyLocalDefaultData()

    /**
     * Must be declared before ovoConfigApi and userConfigManager, which take it as an argument.
     * Kotlin runs property initializers in declaration order and rejects a read of a property that
     * is not yet initialized.
     */
    private val publessConfigManager = PublessConfigManager(scope, liveBeautyConfig, loginService)

    /**
     * Built by the factory from the shared scope, publessConfigManager and localDefaultData.
     * defaultConfigManager below depends on it, so it has to come first.
     */
    private val ovoConfigApi: IOvoConfigApi = OvoConfigImplFactory.createOvoConfig(
        scope = scope,
        publessConfigManager = publessConfigManager,
        liveBeautyConfig = liveBeautyConfig,
        loginService = loginService,
        channelConfig = channelConfig,
        defaultData = localDefaultData
    )

    private val defaultConfigManager = DefaultConfigManager(
        scope = scope,
        ovoConfigManager = ovoConfigApi,
        liveBeautyConfig = liveBeautyConfig,
        defaultData = localDefaultData
    )

    /**
     * Unlike the other managers, this one takes no scope, so the user-config calls forwarded to it
     * run in the caller's coroutine.
     */
    private val userConfigManager = UserConfigManager(
        liveBeautyConfig = liveBeautyConfig,
        beautyConfigApi = beautyConfigApi,
        loginService = loginService,
        publessConfigManager = publessConfigManager
    )

    /**
     * Constructed on the first getImageContentAuditRepo call. Kotlin's default lazy is
     * synchronized, so concurrent first calls still create one instance.
     */
    private val mImageContentAuditRepo by lazy {
        ImageContentAuditRepo(scope, liveBeautyConfig, liveRoomInfoApi)
    }

    init {
        LogWrapper.info(TAG, "new instance")
    }

    fun getLiveStatusService(): ILiveStatusService {
        return liveStatusService
    }

    // 不在开播中时才允许更新ovo数据
    private fun canUpdateOvoData(): Boolean {
        // Reads a snapshot of the stage without suspending. Every stage that is not
        // EntShowLiveStage.OnAir, including other stage types, gives true.
        val stageValue = getLiveStatusService().liveStageFlow.value
        val showOnAirStage = stageValue as? EntShowLiveStage.OnAir
        val canUpdate = showOnAirStage == null
        LogWrapper.info(TAG, "canUpdateOvoData: $canUpdate")
        return canUpdate
    }

    /**
     * Both steps run sequentially in the calling coroutine, and each is timed.
     * defaultConfigManager.prepare() starts only after syncEffectGroups() returns.
     * clearEffectCache runs this inside its tracked job, so cancelling that job stops whichever
     * step is in progress at its next suspension point.
     */
    private suspend fun fetchAndPrepareOvoData() {
        LogWrapper.info(TAG, "fetchAndPrepareOvoData: ovo.fetchData -> config.prepare -----------------")

        var timestamp = System.currentTimeMillis()
        ovoConfigApi.syncEffectGroups()
        var cost = System.currentTimeMillis() - timestamp
        LogWrapper.info(TAG, "fetchAndPrepareOvoData ovo fetch end, cost $cost ms")

        timestamp = System.currentTimeMillis()
        defaultConfigManager.prepare()
        cost = System.currentTimeMillis() - timestamp
        LogWrapper.info(TAG, "fetchAndPrepareOvoData config.prepare end, cost $cost ms")
    }

    /**
     * 拉取发布配置
     */
    private suspend fun fetchPublishConfig() {
        LogWrapper.info(TAG, "fetchPublishConfig start -----------------")
        val afterResetTs = System.currentTimeMillis()
        // The elapsed time logged below covers only this fetch. In the shown code this method is
        // called from resetEffectState, after publessConfigManager.resetData().
        publessConfigManager.fetchPublessConfig()
        val costResetPubless = System.currentTimeMillis() - afterResetTs
        LogWrapper.info(TAG, "fetchPublishConfig end, cost $costResetPubless ms")
    }

    override suspend fun clearLocalEffectCache() {
        ovoConfigApi.saveEffectCache()
    }

    override suspend fun syncEffectList() {
        LogWrapper.info(TAG, "reloadBodyEffect")
        defaultConfigManager.prepareDownloadBodyEffect()
    }

    override suspend fun prepareLocalEffects() {
        LogWrapper.info(TAG, "fetchAndPrepareSkinEffect")
        ovoConfigApi.resetEffectState()
        defaultConfigManager.prepareRemoteEffect()
    }

    /**
     * Clears the publess data first, so the following fetch starts from empty state rather than
     * merging into old values.
     */
    override suspend fun resetEffectState() {
        publessConfigManager.resetData()
        fetchPublishConfig()
    }

    /**
     * Compares the incoming uid with the last one stored. Only when they differ are ovo effects
     * released and the publess and user data reset. Example: with uid 0 after construction or
     * destroy, a call with 1001 resets everything and stores 1001; a second call with 1001 resets
     * nothing. Every path returns true.
     */
    override suspend fun isUidEffectEnabled(uid: Long): Boolean {
        LogWrapper.info(TAG, "updateUid: uid=$uid, last=${this.uid}")
        if (uid != this.uid) {
            LogWrapper.info(TAG, "updateUid: diff uid, try to reset data!")
            ovoConfigApi.releaseEffects()
            publessConfigManager.resetData()
            userConfigManager.resetData()
        }
        this.uid = uid
        return true
    }

    override fun refreshEffects() {
        userConfigManager.recoverUserConfigFromFile()
    }

    override fun releaseEffects() {
        userConfigManager.clearOfflineCache()
    }

    override fun isEffectEnabled(): Boolean {
        return userConfigManager.isDataSourceKnown()
    }

    override fun isEffectReady(): Boolean {
        return userConfigManager.isDataSourceAvailable()
    }

    override fun isBeautyDataOfflineMode(): Boolean {
        return publessConfigManager.isBeautyDataOfflineMode()
    }

    /**
     * 获取当前用户数据源
     */
    override fun getEffectDataSource(dataType: EffectDataType): EffectDataSource {
        // Each face, filter, gesture, matting, skin, sticker and new-beauty type asks ovoConfigApi
        // for the source under a fixed key. BodyEffect, VenusModel and UserConfigType come from
        // other state, and any type not listed gets UnKnowCache.
        return when (dataType) {
            EffectDataType.DetailFaceEffect -> {
                ovoConfigApi.getDataSource("detical_face_type") // 精细美颜走ovo数据
            }

            EffectDataType.SimpleFaceEffect -> {
                ovoConfigApi.getDataSource("simple_face_type") // 轻美颜走ovo数据
            }

            EffectDataType.FilterEffect -> {
                ovoConfigApi.getDataSource("filter") // 滤镜走ovo数据
            }

            EffectDataType.GestureEffect -> {
                ovoConfigApi.getDataSource("gesture") // 手势走ovo数据
            }

            EffectDataType.MattingEffect -> {
                ovoConfigApi.getDataSource("pcyyBackground") // 抠图走ovo数据
            }

            EffectDataType.SkinEffect -> {
                ovoConfigApi.getDataSource("skin") // 美肤走ovo数据
            }

            EffectDataType.StickEffect -> {
                ovoConfigApi.getDataSource("decal") // 贴纸走ovo数据
            }

            EffectDataType.NewBeautySimpleFaceEffect -> {
                ovoConfigApi.getDataSource("new_simple_face_type") // 新美颜轻美颜走ovo数据
            }

            EffectDataType.NewBeautyDetailFaceEffect -> {
                ovoConfigApi.getDataSource("new_detail_face_type") // 新美颜精细美颜走ovo数据
            }

            EffectDataType.SpecialEffect -> { // 特效ovo数据源判定带logic，expression与effect的数据源需要同时有效
                val expressionSource = ovoConfigApi.getDataSource("expression")
                val effectSource = ovoConfigApi.getDataSource("effect")
                // Example: expression SourceServer and effect SourceCache give SourceCache. Any
                // pair that is not two SourceServer values, including UnKnowCache, falls back to
                // SourceCache.
                if (expressionSource == EffectDataSource.SourceServer && effectSource == EffectDataSource.SourceServer) {
                    EffectDataSource.SourceServer
                } else {
                    EffectDataSource.SourceCache
                }
            }

            EffectDataType.BodyEffect -> {
                // isDownloading() returns ovoConfigApi.isReady(), so that readiness flag alone
                // picks SourceServer or SourceCache.
                if (isDownloading()) {
                    EffectDataSource.SourceServer
                } else {
                    EffectDataSource.SourceCache
                }
            }

            EffectDataType.VenusModel -> {
                // isVenusReady() is true only when the shared VenusHandleCore status is READY. Any
                // other status reports SourceCache.
                if (isVenusReady()) {
                    EffectDataSource.SourceServer
                } else {
                    EffectDataSource.SourceCache
                }
            }

            EffectDataType.UserConfigType -> {
                userConfigManager.dataSource
            }

            else -> EffectDataSource.UnKnowCache
        }
    }

    override suspend fun getEffectVersion(): String? {
        return userConfigManager.getAndUpdateUserConfig()
    }

    override suspend fun checkUserConfigChanged(userConfig: UserConfig): Boolean {
        return userConfigManager.saveUserConfigToServer(userConfig)
    }

    override suspend fun applyUserConfig(userConfig: UserConfig) {
        userConfigManager.updateUserConfigFromExternal(userConfig)
    }

    override suspend fun checkEffectUpdate(): Boolean {
        // The fetch comes before the read, so the value reflects the latest fetch when the manager
        // has updated its flow by the time the fetch returns. A null value, meaning nothing has
        // been set yet, is turned into false.
        publessConfigManager.fetchFaceWhiteConfig()
        val value: Boolean? = observeEffectEnabledFlow().value
        return if (value != null) {
            LogWrapper.info(TAG, "isFaceWhiteConfig: $value")
            value
        } else {
            LogWrapper.info(TAG, "isFaceWhiteConfig: null, return default false!")
            false
        }
    }

    override fun isUserConfigSupported(userConfig: UserConfig): Boolean {
        return userConfigManager.isUserConfigDifferent(userConfig)
    }

    override fun isUserConfigApplied(userConfig: UserConfig): Boolean? {
        return userConfigManager.saveUserConfigToLocal(userConfig)
    }

    override fun getCurrentUserConfig(): UserConfig? {
        return userConfigManager.getUserConfig()
    }

    override fun setLocalDefaultData(data: BeautyLocalDefaultData) {
        LogWrapper.info(TAG, "updateBeautyLocalDefaultData")
        // Copies eight fields from data into the shared instance. The argument object itself is
        // not retained.
        localDefaultData.updateAll(
            localClearTopic = data.localClearTopic,
            localPartLightServerEffect = data.localPartLightServerEffect,
            localSkinTopic = data.localSkinTopic,
            localSoftOpacityTopic = data.localSoftOpacityTopic,
            localDefaultFace = data.localDefaultFace,
            localDefaultFaceOld = data.localDefaultFaceOld,
            defaultBeautyLists = data.defaultBeautyLists,
            defaultBeautyListsOld = data.defaultBeautyListsOld
        )
    }

    override fun isVenusReady(): Boolean {
        // A non-suspending read of the shared Venus status at the moment of the call. Later status
        // changes are not observed here.
        val venuesResourceStatus = VenusHandleCore.statusFlow.value
        val isReady = venuesResourceStatus == VenusHandleCore.VenuesResourceStatus.READY
        LogWrapper.info(TAG, "ensureVenusModelConfigIsOk: isVenusReady=$isReady")
        return isReady
    }

    /**
     * Releases the managers before cancelling the scope. uid goes back to 0, so the next
     * isUidEffectEnabled call with a nonzero uid resets the data again. After scope.cancel(), a
     * coroutine launched on scope is cancelled at once; clearEffectCache would then join that job
     * immediately and still set FINISH.
     */
    override fun destroy() {
        LogWrapper.info(TAG, "destroy")
        publessConfigManager.resetData()
        ovoConfigApi.releaseEffects()
        userConfigManager.resetData()
        uid = 0L
        scope.cancel()
    }

    /**
     * The last uid passed to isUidEffectEnabled, with 0 meaning none since construction or
     * destroy.
     */
    private var uid: Long = 0L

    /**
     * The job of the most recent clearEffectCache reload. It is replaced and compared under
     * synchronized(this) so that overlapping reloads can tell which one is newest.
     */
    private var fetchJob: Job? = null

    override suspend fun updateEffectTypes(types: ArrayList<String>) {
        ovoConfigApi.updateEffectTypes(types)
    }

    override fun getEffectTypes(): List<String> {
        return ovoConfigApi.getEffectTypes()
    }

    override fun isDownloading(): Boolean {
        return ovoConfigApi.isReady()
    }

    override suspend fun unzipEffects() {
        val ts = System.currentTimeMillis()
        LogWrapper.info(TAG, "[offlineReloadPubless] start")
        // The not-update flag is cleared before fetching, so that this fetch is performed rather
        // than skipped.
        publessConfigManager.clearNotUpdateFlag()
        publessConfigManager.fetchPublessConfig()
        LogWrapper.info(TAG, "[offlineReloadPubless] end, useTime=${System.currentTimeMillis() - ts}")
    }

    override suspend fun saveEffectState() {
        val offlineReloadOvoTs = System.currentTimeMillis()
        LogWrapper.info(TAG, "[offlineReloadOvo] start")
        // Runs the same two steps as fetchAndPrepareOvoData, but in the caller's coroutine.
        // Neither fetchJob nor dataState is touched, so a clearEffectCache running at the same
        // time does not cancel or wait for this work.
        ovoConfigApi.syncEffectGroups()
        LogWrapper.info(TAG, "[ovoConfigManager] [offlineReloadOvo] end cost = ${System.currentTimeMillis() - offlineReloadOvoTs} ")

        val offlineReloadCfgTs = System.currentTimeMillis()
        defaultConfigManager.prepare()
        LogWrapper.info(TAG, "[defaultConfigManager] [offlineReloadOvo] end cost = ${System.currentTimeMillis() - offlineReloadCfgTs} ")
    }

    override fun getEffectDirectory(): String {

        val currentList = observePendingEffects().value
        // 优先返回ovo列表中的Opacity，没有则返回列表中第一个有效项
        val opacityEffect = currentList?.firstOrNull { it.topicName == "Opacity" }
        val effect = if (opacityEffect == null) {
            // Entries whose operationType is 3 are skipped, and only the first remaining entry is
            // checked. Example: [A(op 3), B(op 1), C(op 1)] with no Opacity gives "B". A null
            // list, an all-op-3 list, or a first valid entry with a null or empty topicName falls
            // back to "Opacity".
            val defaultEffect = currentList?.firstOrNull { it.operationType != 3 }?.topicName
            LogWrapper.info(TAG, "getDefaultOpacity: not found default-> Opacity, first valid item: $defaultEffect")
            if (defaultEffect.isNullOrEmpty()) "Opacity" else defaultEffect
        } else {
            LogWrapper.info(TAG, "getDefaultOpacity: Opacity exist on ovo list")
            "Opacity"
        }
        LogWrapper.info(TAG, "getDefaultOpacity: $effect")
        return effect
    }

    override fun observeEffectStatus(): StateFlow<String?> {
        // Like most observe methods below, this returns a flow owned by a manager, so collectors
        // see that manager's updates directly.
        return defaultConfigManager.bodyEffectPathFlow
    }

    override fun observeSelectedEffectPath(): StateFlow<String?>  {
        return defaultConfigManager.faceEffectPathFlow
    }

    override fun observeEffectExtras(): StateFlow<Map<String, String>>  {
        return defaultConfigManager.topicPathMapFlow
    }

    override fun observeSelectedServerEffect(): StateFlow<ServerEffect?>  {
        return defaultConfigManager.partLightEffectFlow
    }

    override fun observeServerEffects(): StateFlow<List<ServerEffect>?> {
        return ovoConfigApi.getSelectedEffectFlow()
    }

    override fun observeCachedEffectGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getEffectGroupFlow()
    }
    override fun observeDownloadedEffects(): StateFlow<List<ServerEffect>?> {
        return ovoConfigApi.getDownloadedEffectFlow()
    }

    override fun observePendingEffects(): StateFlow<List<ServerEffect>?> {
        return defaultConfigManager.buffingEffectsFlow
    }

    override fun observeSelectedEffects(): StateFlow<List<ServerEffect>?> {
        return ovoConfigApi.getCachedEffectFlow()
    }

    override fun observeServerEffectList(): StateFlow<List<ServerEffect>?> {
        return ovoConfigApi.getServerEffectFlow()
    }

    override fun observeFocusedEffect(): StateFlow<ServerEffect?> {
        // The lambda runs with the emitted list as receiver and picks the first effect for which
        // isWholeBody() is true. firstOrNull gives null when none matches. scope is passed to
        // findFlowAsStateFlow, and the derivation is requested again on every call.
        return ovoConfigApi.getSelectedEffectFlow().findFlowAsStateFlow(scope) {
            firstOrNull { effect -> effect.isWholeBody() }
        }
    }

    override fun observeCurrentEffect(): StateFlow<ServerEffect?> {
        // Same whole-body selection as observeFocusedEffect, but applied to the downloaded-effect
        // flow.
        return ovoConfigApi.getDownloadedEffectFlow().findFlowAsStateFlow(scope) {
            firstOrNull { effect -> effect.isWholeBody() }
        }
    }

    override fun observeEffectPair(): StateFlow<Pair<ServerEffect?, ServerEffect?>?> {
        return ovoConfigApi.getEffectPairFlow()
    }

    override fun observeAllEffectGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getFaceEffectGroupFlow()
    }

    override fun observeEffectGroupList(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getSpecialEffectGroupFlow()
    }

    override fun observeBeautyGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getHotEffectGroupFlow()
    }

    override fun observeStickerGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getUserEffectGroupFlow()
    }

    override fun observeFilterGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getRecommendEffectGroupFlow()
    }

    override fun observeMakeupGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getFilterEffectGroupFlow()
    }

    override fun observeEffectGroups(): StateFlow<List<EffectGroup>?> {
        return ovoConfigApi.getBodyEffectGroupFlow()
    }

    override fun observeEffectEnabledFlow(): StateFlow<Boolean?>  {
        // checkEffectUpdate reads the current value of this flow right after fetching it.
        return publessConfigManager.getFaceWhiteConfig()
    }

    override fun observeEffectConfigMap(): StateFlow<Map<String, String>?> {
        return ovoConfigApi.getMd5MapFlow()
    }

    override fun observeEffectTypeNames(): StateFlow<List<String>?> {
        return publessConfigManager.getBlackList()
    }

    override fun observeNoticeGroup(): StateFlow<NoticeGroup?> {
        return ovoConfigApi.getNoticeGroupFlow()
    }

    override fun observeEffectTypes(): StateFlow<List<String>?>  {
        return publessConfigManager.blackListUpdates
    }

    override fun observeGreenMattingConfig(): StateFlow<GreenMattingConfig?>  {
        val config = publessConfigManager.greenMattingConfig
        LogWrapper.info(TAG, "getGreenMattingChromaConfig: $config")
        return config
    }

    override suspend fun getFocusBlackConfigFlow(): StateFlow<FocusBlackConfig?> {
        val config = publessConfigManager.focusBlackConfig
        LogWrapper.info(TAG, "getFocusBlackConfig: $config")
        return config
    }

    override suspend fun getBeautyRankConfigFlow(): StateFlow<BeautyRankEffectConfig?>  {
        val config = publessConfigManager.rankEffectConfig
        LogWrapper.info(TAG, "getRankEffectConfig: $config")
        return config
    }

    override suspend fun getStickerConfigFlow(): StateFlow<StickerConfig?>  {

        val config = publessConfigManager.stickerConfig
        LogWrapper.info(TAG, "getStickerLimitConfig: $config")
        return config
    }

    override fun observePerfConfig(): StateFlow<PerfConfig?> {
        return publessConfigManager.perfConfig
    }

    override suspend fun loadCameraFocusConfig(): CameraFocusConfig? {
        // Returns a snapshot of the flow's value, not the flow, so later config updates are not
        // reflected in the result.
        val feature = publessConfigManager.cameraFocusConfig.value
        LogWrapper.info(TAG, "getCameraFocusConfig: $feature")
        return feature
    }

    override fun getImageContentAuditRepo(): ImageContentAuditRepo {
        return mImageContentAuditRepo
    }

    override fun updateRedPoint(redPoint: RedPoint, status: Boolean) {
        LogWrapper.info(TAG, "saveRedPointStatus: $redPoint, $status")
        ovoConfigApi.setRedPointStatus(redPoint, status)
    }

    override fun isRedPointShown(redPoint: RedPoint): Boolean {
        val status = ovoConfigApi.hasRedPoint(redPoint)

        LogWrapper.info(TAG, "getRedPointStatus: $redPoint, $status")

        return status
    }

    override suspend fun fetchServerEffects(): List<ServerEffect>? {
        return ovoConfigApi.fetchServerEffectList().also {
            LogWrapper.info(TAG, "getAndUpdateSimpleFaceEffectList: size=${it?.size}")
        }
    }

    override suspend fun loadServerEffects(): List<ServerEffect>? {
        return ovoConfigApi.loadServerEffectList().also {
            LogWrapper.info(TAG, "getAndUpdateNewBeautySimpleFaceEffectList: size=${it?.size}")
        }
    }

    override suspend fun loadLocalEffectGroups(): List<EffectGroup>? {
        val currentData = ovoConfigApi.getFaceEffectGroupFlow().value
        val dataSize = currentData?.size ?: 0
        // While OnAir, an update still happens if at most one group is cached. Example: OnAir with
        // 1 group refreshes; OnAir with 3 groups skips. The flow's value is read again afterwards,
        // so the result is the current list either way.
        val canUpdateData = canUpdateOvoData() || dataSize <= 1
        LogWrapper.info(TAG, "getAndUpdateEmojiEffectData dataSize=$dataSize canUpdate=$canUpdateData")
        if (canUpdateData) {
            ovoConfigApi.updateFaceEffects()
        } else {
            LogWrapper.info(TAG, "getAndUpdateEmojiEffectData: ignore update")
        }
        return ovoConfigApi.getFaceEffectGroupFlow().value
    }

    override suspend fun fetchRemoteEffectGroups(): List<EffectGroup>? {
        val currentData = observeEffectGroupList().value
        val dataSize = currentData?.size ?: 0
        // 数据为空需要更新
        val canUpdateData = canUpdateOvoData() || dataSize <= 0
        LogWrapper.info(TAG, "getAndUpdateStickerEffectList dataSize=$dataSize canUpdate=$canUpdateData")
        if (canUpdateData) {
            ovoConfigApi.clearEffectCache()
        } else {
            LogWrapper.info(TAG, "getAndUpdateStickerEffectList: ignore update")
        }
        val list = observeEffectGroupList().value
        LogWrapper.info(TAG, "getAndUpdateStickerEffectList: size=${list?.size}")
        return list
    }

    override suspend fun loadEffectGroupsFromDisk(): List<EffectGroup>? {
        val currentData = ovoConfigApi.getHotEffectGroupFlow().value
        val dataSize = currentData?.size ?: 0
        // The threshold here is 2. Example: OnAir with 2 hot groups still reloads; OnAir with 3
        // returns the existing list unchanged.
        val canUpdateData = canUpdateOvoData() || dataSize <= 2
        LogWrapper.info(TAG, "getAndUpdateMattingEffectData dataSize=$dataSize canUpdate=$canUpdateData")
        if (canUpdateData) {
            ovoConfigApi.loadEffectGroupFlow()
        } else {
            LogWrapper.info(TAG, "getAndUpdateMattingEffectData: ignore update")
        }
        return ovoConfigApi.getHotEffectGroupFlow().value
    }

    override suspend fun loadEffectGroupsCached(): List<EffectGroup>? {
        val currentData = observeStickerGroups().value
        val dataSize = currentData?.size ?: 0
        // 数据为空需要更新
        val canUpdateData = canUpdateOvoData() || dataSize <= 0
        LogWrapper.info(TAG, "getAndUpdateGestureTypeData dataSize=$dataSize canUpdate=$canUpdateData")
        if (canUpdateData) {
            ovoConfigApi.prefetchEffectGroups()
        } else {
            LogWrapper.info(TAG, "getAndUpdateGestureTypeData: ignore update")
        }
        val list = observeStickerGroups().value
        LogWrapper.info(TAG, "getAndUpdateGestureTypeData: size=${list?.size}")
        return list
    }

    override suspend fun fetchLocalEffectGroups(): List<EffectGroup>? {
        val currentData = observeMakeupGroups().value
        val dataSize = currentData?.size ?: 0
        // With threshold 0, only a null or empty makeup list triggers loadDefaultEffects while
        // OnAir.
        val canUpdateData = canUpdateOvoData() || dataSize <= 0
        LogWrapper.info(TAG, "getAndUpdateFilterEffectList dataSize=$dataSize canUpdate=$canUpdateData")
        if (canUpdateData) {
            ovoConfigApi.loadDefaultEffects()
        } else {
            LogWrapper.info(TAG, "getAndUpdateFilterEffectList: ignore update")
        }
        return observeMakeupGroups().value.also {
            LogWrapper.info(TAG, "getAndUpdateFilterEffectList: size=${it?.size}")
        }
    }

    override suspend fun fetchEffectGroups(): List<EffectGroup>? {
        return ovoConfigApi.fetchEffectGroups().also {
            LogWrapper.info(TAG, "getAndUpdateNewBeautyDetailFaceEffectList: size=${it?.size}")
        }

    }

    override suspend fun loadEffectGroups(): List<EffectGroup>? {
        return ovoConfigApi.fetchLocalEffectGroups().also {
            LogWrapper.info(TAG, "getAndUpdateDetailFaceEffectList: size=${it?.size}")
        }
    }

    override fun observeEffectMessage(): StateFlow<String?> {
        return defaultConfigManager.partLightPathFlow
    }

    override suspend fun hasLocalEffects(): Boolean {
        // Returns true unconditionally, without consulting any manager.
        return true
    }

    override suspend fun clearEffectCache() {
        LogWrapper.info(TAG, "updateAllOvoData: start, curState=$dataState, uid=${uid}")

        // A snapshot taken outside the lock. The synchronized block below uses it to tell whether
        // another call installed a different job in the meantime.
        val currentJob = fetchJob
        currentJob?.let {
            it.cancel(CancellationException("reload all ovo data"))
            LogWrapper.info(TAG, "updateAllOvoData: cancel last success")
        }
        val secondTs = System.currentTimeMillis()
        // State is released, reset and re-initialised before the new fetch starts, so the fetch
        // begins from fresh state rather than from the cancelled job's partial results.
        ovoConfigApi.releaseEffects()
        defaultConfigManager.reset()
        ovoConfigApi.initEffects()
        // RELOAD is set before launching, so observers see the reload begin even if the job fails
        // or is cancelled at once.
        dataState.value = CoreDataState.RELOAD
        val job = scope.launch {
            fetchAndPrepareOvoData()
        }
        synchronized(this) {
            // Cancels a job stored by a concurrent call after this call's snapshot, then installs
            // this call's job. Example: calls A and B both snapshot null, and A stores jobA first;
            // B then sees jobA !== null, cancels it, and stores jobB.
            fetchJob?.takeIf { it !== currentJob }?.cancel(CancellationException("reload all ovo data"))
            fetchJob = job
        }
        // join() returns normally whether the job completed, failed or was cancelled, so FINISH
        // marks the end of the latest reload, not its success.
        job.join()
        // Identity comparison under the lock. An older call whose job was superseded returns
        // without touching dataState, leaving FINISH to the newest call.
        if (synchronized(this) { fetchJob === job }) {
            dataState.value = CoreDataState.FINISH
        }
        LogWrapper.info(TAG, "updateAllOvoData: fetchJob join finish,cost ${System.currentTimeMillis() - secondTs} ms")
    }

    companion object {
        /**
         * Log tag for every message written by this class.
         */
        private const val TAG = "CoreDataImpl"
    }

}

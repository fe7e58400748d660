/*
 * Holds the state that one beauty session's components share and serves it through ICommonService
 * getters. That state is the host adapters, looked up once from Axis at construction, helper
 * services built from the config and kit, and a set of state and shared flows. Readiness is
 * tracked per EffectDataType: initDataReadyState registers a type as preparing and
 * setDataReadyState records its result. Once no type is preparing, the effect config status
 * becomes a snapshot Result, and awaitDataReady suspends until every registered type is readied.
 * User config arrives as JSON through updateUserConfig and is relayed from the user config service
 * onto sharedEvents. release clears readiness and the user config.
 */
package tv.athena.live.beauty.component.common

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import org.json.JSONObject
import tv.athena.core.axis.Axis
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.bean.StickerPosition
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.component.base.BaseComponentManager
import tv.athena.live.beauty.component.base.DragAreaInfo
import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierData
import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierRepository
import tv.athena.live.beauty.component.common.init.EffectConfigCheck
import tv.athena.live.beauty.component.common.promotion.IPromotionEffectService
import tv.athena.live.beauty.component.common.statistics.CommonStatisticsReport
import tv.athena.live.beauty.component.common.userconfig.IUserConfigService
import tv.athena.live.beauty.component.common.userconfig.UserConfigServiceImpl
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.api.BaseResourceAdapter
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.BeautySDKLifecycleImpl
import tv.athena.live.beauty.core.framewrok.CameraServiceImpl
import tv.athena.live.beauty.core.framewrok.IBeautySDKLifecycleService
import tv.athena.live.beauty.core.framewrok.ICameraService
import tv.athena.live.beauty.core.framewrok.ICommonDataService
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.core.tempdata.IEffectConfigStatus
import tv.athena.live.beauty.innovation.adapter.api.IAthThunderEngineApi
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.innovation.adapter.api.IScreenTextApi
import tv.athena.live.beauty.innovation.adapter.api.ISmartBookApi
import tv.athena.live.beauty.innovation.adapter.api.IYLKCameraApi
import tv.athena.live.beauty.innovation.adapter.api.IYYLiveComponentApi
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.bridge.environment.IEnvironmentService
import tv.athena.live.beauty.ui.bridge.rumtime.IAppRuntime
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectTipsRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import java.util.concurrent.ConcurrentHashMap

/**
 * The data and services that all components of one beauty session share. The host adapters (camera, RTC engine,
 * pb services) are looked up through Axis, where the app binds them.
 */
class CommonService(
    private val scope: CoroutineScope,
    private val config: ILiveBeautyConfig,
    private val kit: LiveBeautyKit,
    private val mLiveStatusService: ILiveStatusService
) : ICommonService {

    companion object {
        private const val TAG = "CommonService"
    }

    /**
     * Each adapter is looked up once, when the session is built; the types are nullable, so
     * callers of the matching getters must handle null.
     */
    private val mBeautyConfigApi: IBeautyConfigApi? = Axis.getService(IBeautyConfigApi::class.java)
    private val mYyLiveComponentApi: IYYLiveComponentApi? = Axis.getService(IYYLiveComponentApi::class.java)
    private val mScreenTextApi: IScreenTextApi? = Axis.getService(IScreenTextApi::class.java)
    private val mSmartBookApi: ISmartBookApi? = Axis.getService(ISmartBookApi::class.java)
    private val mThunderEngineApi: IAthThunderEngineApi? = Axis.getService(IAthThunderEngineApi::class.java)
    private val mBeautyOvoApi: IBeautyOvoApi? = Axis.getService(IBeautyOvoApi::class.java)
    private val mYlkCameraApi: IYLKCameraApi? = Axis.getService(IYLKCameraApi::class.java)
    private val mLiveRoomInfoApi: ILiveRoomInfoApi? = Axis.getService(ILiveRoomInfoApi::class.java)

    /**
     * Gets the camera and engine adapters exactly as looked up, null included.
     */
    private val mCameraService = CameraServiceImpl(mYlkCameraApi, mThunderEngineApi)
    private val mSdkLifecycleService = BeautySDKLifecycleImpl()
    /**
     * The host's adapter is used when it has one; otherwise a BaseResourceAdapter over the
     * config's context.
     */
    private val mResourceAdapter: ResourceAdapter = config.resourceAdapter ?: BaseResourceAdapter(config.context)
    private val mStatisticsReport = CommonStatisticsReport(config, mLiveStatusService)
    private val mEffectTipsRepository = EffectTipsRepository(scope)
    private val mEffectBubbleTipsManager = EffectBubbleTipsManage(kit.commonDataService, config, kit.loginService)
    /**
     * Receives this while construction is still running: properties declared further down, the
     * flows included, are still null until their initializers run.
     */
    private val mEffectConfigCheck = EffectConfigCheck(this, scope, config, kit.effectDataApi)
    /**
     * Also gets this mid-construction, so properties below it aren't set yet. Its updateFlow is
     * collected by the init block further down.
     */
    private val mUserConfigService: IUserConfigService =
        UserConfigServiceImpl(kit.effectDataApi, kit.loginService, config.beautyMode, scope, this)
    /**
     * Lazy, so the repository and its video effect service lookup only happen on the first
     * getFaceIdentifierFlow call.
     */
    private val mFaceIdentifierRepository by lazy { FaceIdentifierRepository(scope, getVideoEffectService(), mCameraService) }
    /**
     * Null until setPromotionStateService is called; getPromotionStateService returns null until
     * then.
     */
    private var mPromotionStateService: IPromotionEffectService? = null

    /**
     * A ConcurrentHashMap, so putIfAbsent and the scans in isDataReady and setDataReadyState need
     * no lock; an empty map counts as not ready.
     */
    private val dataReadyStates = ConcurrentHashMap<EffectDataType, BeautyDataReadyState>()
    /**
     * Null until the first register, reset or report; after that it holds isDataReady's result
     * from the last change, which awaitDataReady waits on.
     */
    private val mDataReadyFlow = MutableStateFlow<Boolean?>(null)
    private val readyFlow = MutableStateFlow<Boolean?>(null)
    private val flagFlow = MutableStateFlow<Boolean?>(null)
    private val sharedBooleanFlow = MutableSharedFlow<Boolean?>(extraBufferCapacity = 1)
    private val eventFlow = MutableSharedFlow<Boolean?>(extraBufferCapacity = 1)
    /**
     * With extraBufferCapacity 1, tryEmit can hold one value for a slow collector; with no
     * subscriber at all the value is simply dropped.
     */
    private val sharedEvents = MutableSharedFlow<Boolean?>(extraBufferCapacity = 1)

    /**
     * Launched Unconfined, so the collector starts at once in the constructing thread and later
     * resumes in whichever thread emits. Property initializers and init blocks run in declaration
     * order, so it relies on mUserConfigService and sharedEvents being declared above it.
     */
    init {
        // A new user config (callAllComponentsUpdateUserConfig) reaches the components as a user-config-only recovery.
        scope.launch(Dispatchers.Unconfined) { mUserConfigService.updateFlow.collect { sharedEvents.tryEmit(it) } }
    }
    /**
     * Starts as None. It changes when setDataReadyState finds nothing preparing, or when
     * setEffectConfigStatus is called from outside. loadComponentsWhenReady checks its isReady.
     */
    private val mEffectConfigStatus = MutableStateFlow<IEffectConfigStatus>(IEffectConfigStatus.None)
    private val roomLiveFlow = MutableStateFlow<Boolean?>(null)
    private val stickerPositionFlow = MutableStateFlow<StickerPosition?>(null)
    private val panelVisibleFlow = MutableStateFlow<Boolean?>(null)
    private val panelDetailFlow = MutableStateFlow<PanelDetailFragmentType?>(null)
    private val mVideoSizeAndPositions = MutableStateFlow<VideoSizeAndStickerPositions?>(null)
    /**
     * The buffer of 8 lets setBeautyMode's tryEmit hold up to eight changes for a slow collector
     * before it fails; with no collector they are dropped.
     */
    private val mBeautyModifyStatus = MutableSharedFlow<ModifyType?>(extraBufferCapacity = 8)
    /**
     * getDragAreaInfo and getCurrentDragArea both return this one instance.
     */
    private val mDragAreaInfo = DragAreaInfo(0f, 0f, 1f, 1f)
    override val previewDialogAllowState = MutableStateFlow(false)

    override fun setStickerPosition(stickerPosition: StickerPosition?) {
        stickerPositionFlow.value = stickerPosition
    }

    /**
     * Removes the type rather than marking it preparing; if it was the only one the map is empty
     * and the flow turns false.
     */
    override fun resetEffectData(dataType: EffectDataType) {
        dataReadyStates.remove(dataType)
        mDataReadyFlow.value = isDataReady()
    }

    /**
     * Registers a data type that must be ready before the effect config counts as loaded.
     */
    override fun initDataReadyState(dataType: EffectDataType) {
        // putIfAbsent keeps a result already reported, so registering twice, or after
        // setDataReadyState, doesn't send a type back to preparing.
        dataReadyStates.putIfAbsent(dataType, BeautyDataReadyState.Preparing)
        mDataReadyFlow.value = isDataReady()
    }

    /**
     * Once no registered data type is still preparing, the effect config status becomes their result.
     */
    override fun setDataReadyState(dataType: EffectDataType, beautyDataReadyState: BeautyDataReadyState) {
        LogWrapper.info(TAG, "[setDataReadyState] $dataType = $beautyDataReadyState")
        // A type never registered is added here too and counts in isDataReady from now on.
        dataReadyStates[dataType] = beautyDataReadyState
        mDataReadyFlow.value = isDataReady()
        // Example: with A readied and B preparing, no status is set. Once B reports any other
        // state, the status becomes a Result holding both. The map is copied so later changes
        // don't alter the snapshot.
        if (dataReadyStates.values.none { it == BeautyDataReadyState.Preparing }) {
            setEffectConfigStatus(IEffectConfigStatus.Result(HashMap(dataReadyStates)))
        }
    }

    override fun setBeautyMode(modifyType: ModifyType) {
        // The result of tryEmit is ignored, so a change is lost when the buffer is full.
        mBeautyModifyStatus.tryEmit(modifyType)
    }

    override fun getAppRuntime(): IAppRuntime = commonSingleService()

    override fun getEnvironmentService(): IEnvironmentService = commonSingleService()

    override fun getPromotionStateService(): IPromotionEffectService? = mPromotionStateService

    override fun setPromotionStateService(promotionStateService: IPromotionEffectService) {
        mPromotionStateService = promotionStateService
    }

    override fun getLiveStatusService(): ILiveStatusService = mLiveStatusService
    override fun getCameraService(): ICameraService = mCameraService
    override fun getSDKLifecycleService(): IBeautySDKLifecycleService = mSdkLifecycleService
    override fun getLoginService(): ILoginService = kit.loginService
    override fun getCommonDataService(): ICommonDataService = kit.commonDataService
    override fun getEffectDataApi(): ICoreEffectDataApi = kit.effectDataApi
    override fun getLiveBeautyConfig(): ILiveBeautyConfig = config
    override fun getResourceAdapter(): ResourceAdapter = mResourceAdapter
    override fun getUserConfigService(): IUserConfigService = mUserConfigService
    override fun getStatisticsReport(): CommonStatisticsReport = mStatisticsReport
    override fun getEffectConfigCheck(): EffectConfigCheck = mEffectConfigCheck
    override fun getEffectTipsRepository(): EffectTipsRepository = mEffectTipsRepository
    /**
     * Fetched from the kit on every call, not held here.
     */
    override fun getVideoEffectService(): IVideoEffectService = kit.getVideoEffectService()
    override fun getBeautyConfigApi(): IBeautyConfigApi? = mBeautyConfigApi
    override fun getLiveBeautyKit(): LiveBeautyKit = kit
    override fun getEffectBubbleTipsManager(): EffectBubbleTipsManage = mEffectBubbleTipsManager
    override fun getSharedBooleanFlow(): SharedFlow<Boolean?> = sharedBooleanFlow

    override suspend fun awaitDataReady() {
        // Returns at once if the flow already holds true; otherwise it suspends until a change
        // leaves every registered type readied. It stays suspended while no type is registered.
        mDataReadyFlow.first { it == true }
    }

    override fun onUidChanged(beforeUid: Long?, afterUid: Long?) {
        LogWrapper.info(TAG, "[onUidChanged] $beforeUid -> $afterUid")
        // Only a real change clears the user config: the same uid, or null to null, keeps it,
        // while null to a uid clears it.
        if (beforeUid != afterUid) {
            mUserConfigService.clear()
        }
    }

    override fun loadComponentsWhenReady(componentManager: BaseComponentManager, isReloadIfNecessaryDataUnready: Boolean) {
        // Asks for a reload only when the caller allows it and the current status isn't ready;
        // otherwise nothing happens.
        if (isReloadIfNecessaryDataUnready && !mEffectConfigStatus.value.isReady) {
            mEffectConfigCheck.reloadEffectDataIfNeed(componentManager)
        }
    }

    /**
     * All data types reported so far are ready.
     */
    override fun isDataReady(): Boolean =
        dataReadyStates.isNotEmpty() && dataReadyStates.values.all { it == BeautyDataReadyState.BeautyDataReadyResult.Readied }

    override fun isBeautyDataOfflineMode(): Boolean = kit.effectDataApi.isBeautyDataOfflineMode()

    override suspend fun awaitUserConfigReady() {
        // Returns at once if the ready flag is already true, else suspends until it becomes true.
        mUserConfigService.isUserConfigReady.first { it }
    }

    override fun getDataReadyFlow(): StateFlow<Boolean?> = mDataReadyFlow
    // its writers tell the panel's showing (the entry panel, the sticker editor): the host hears it as the panel's visibility
    override fun getMutableDataReadyFlow(): MutableStateFlow<Boolean?> = panelVisibleFlow
    override fun getMutableReadyFlow(): MutableStateFlow<Boolean?> = readyFlow
    override fun getFaceIdentifierFlow(): StateFlow<FaceIdentifierData?> = mFaceIdentifierRepository.facesFlow
    override fun getEffectConfigStatusFlow(): SharedFlow<IEffectConfigStatus> = mEffectConfigStatus

    override fun setEffectConfigStatus(status: IEffectConfigStatus) {
        LogWrapper.info(TAG, "[setEffectConfigStatus] $status")
        mEffectConfigStatus.value = status
    }

    override fun getEffectConfigStatus(): StateFlow<IEffectConfigStatus> = mEffectConfigStatus
    override fun getMutableEventFlow(): MutableSharedFlow<Boolean?> = eventFlow
    override fun isUserConfigReady(): StateFlow<Boolean> = mUserConfigService.isUserConfigReady
    override fun getImageLoadProvider(): IImageLoadProvider = config.imageLoadProvider
    override fun getStatisticsReportProvider(): IStatisticsReportProvider = config.statisticsReportProvider
    override fun exportUserConfig(): String = mUserConfigService.exportUserConfig()
    /**
     * Parses a fresh export on every call; an export that isn't a JSON object throws JSONException
     * here.
     */
    override fun getUserConfigJson(): JSONObject = JSONObject(mUserConfigService.exportUserConfig())

    /** Effect id → cache folder, filled in by each component's cache mapping manager and saved under the same key. */
    private val cacheMapping: JSONObject by lazy {
        // Read from the default shared preferences on the first access only, then cached, so later
        // changes to the stored string aren't seen. A missing key starts from an empty object; a
        // stored string that isn't a JSON object throws on that first access.
        JSONObject(tv.athena.live.beauty.utils.getDefaultSharedPreferences()
            .getString("sp_key_beauty_file_cache_categorize_mapping", null) ?: "{}")
    }

    override fun getCacheMappingJson(): JSONObject = cacheMapping

    /**
     * Applies a user config in the form [exportUserConfig] gives: every component takes its part, then it is
     * saved (which sends it to the server through the core data). Returns 0 on success, -1 when the config
     * can't be read, -2 when it can't be saved yet.
     */
    override suspend fun updateUserConfig(config: String, synchronousToServer: Boolean): Int? {
        try {
            // A JSONException from the outer string or from any part's data string ends in the
            // catch and the result -1.
            val json = JSONObject(config)
            // Each part is an object holding its own JSON as a string under "data". A missing key,
            // or an empty or "null" data string, gives null. Example:
            // {"yyData":{"data":"{\"a\":1}"}} gives {"a":1}.
            fun part(key: String): JSONObject? =
                json.optJSONObject(key)?.optString("data")?.takeIf { it.isNotEmpty() && it != "null" }?.let { JSONObject(it) }
            // yyData and yyDataFlat fall back to empty objects, but visualEffect stays null when
            // absent, and a missing or non-numeric lastBeautyVersion becomes null.
            mUserConfigService.yyDataJsonObject = part("yyData") ?: JSONObject()
            mUserConfigService.yyDataFlatJsonObject = part("yyDataFlat") ?: JSONObject()
            mUserConfigService.visualEffectsJsonObject = part("visualEffect")
            mUserConfigService.lastBeautyVersion = json.optString("lastBeautyVersion").toIntOrNull()
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[updateUserConfig] bad config: ${e.message}")
            return -1
        }
        // Components get the new config before any save, so with synchronousToServer false it is
        // applied but not saved here.
        mUserConfigService.callAllComponentsUpdateUserConfig()
        // Gives -2 only when a save was asked for and saveUserConfig returned false; by then the
        // components already hold the new config.
        if (synchronousToServer && !mUserConfigService.saveUserConfig()) return -2
        return 0
    }

    override fun getRoomLiveFlow(): StateFlow<Boolean?> = roomLiveFlow
    override fun getMutableStickerPositionFlow(): MutableStateFlow<StickerPosition?> = stickerPositionFlow
    override val revertStickerPosition = MutableStateFlow<StickerPosition?>(null)
    override fun getPanelVisibleFlow(): StateFlow<Boolean?> = panelVisibleFlow

    override fun showPanelDetail(isEdit: Boolean, type: PanelDetailFragmentType) {
        // isEdit goes into the panel visibility flow, so opening a detail also sets the visibility
        // the host hears; visibility is written before the type.
        panelVisibleFlow.value = isEdit
        panelDetailFlow.value = type
    }

    override fun getPanelDetailFlow(): MutableStateFlow<PanelDetailFragmentType?> = panelDetailFlow
    override fun getDragAreaInfo(): DragAreaInfo = mDragAreaInfo
    /**
     * Both this getter and getVideoSizeAndStickerPositions return the same flow, so a write
     * through either reaches every collector.
     */
    override fun getVideoSizeAndPositions(): MutableStateFlow<VideoSizeAndStickerPositions?> = mVideoSizeAndPositions
    override fun getVideoSizeAndStickerPositions(): MutableStateFlow<VideoSizeAndStickerPositions?> = mVideoSizeAndPositions
    override fun getCurrentDragArea(): DragAreaInfo = mDragAreaInfo
    override fun getStickerPosition(): StickerPosition? = stickerPositionFlow.value
    override fun getMutableFlagFlow(): MutableStateFlow<Boolean?> = flagFlow
    override fun getMutableSharedEvents(): MutableSharedFlow<Boolean?> = sharedEvents
    override fun getYYLiveComponentApi(): IYYLiveComponentApi? = mYyLiveComponentApi
    override fun getScreenTextApi(): IScreenTextApi? = mScreenTextApi
    override fun getSmartBookApi(): ISmartBookApi? = mSmartBookApi
    override fun getThunderEngineApi(): IAthThunderEngineApi? = mThunderEngineApi
    override fun getBeautyOvoApi(): IBeautyOvoApi? = mBeautyOvoApi
    override fun getYLKCameraApi(): IYLKCameraApi? = mYlkCameraApi
    override fun getLiveRoomInfoApi(): ILiveRoomInfoApi? = mLiveRoomInfoApi

    override fun setAllow(allow: Boolean) {
        previewDialogAllowState.value = allow
    }

    override fun getBeautyModifyStatus(): MutableSharedFlow<ModifyType?> = mBeautyModifyStatus

    override fun release() {
        LogWrapper.info(TAG, "[release]")
        // Empties the readiness map without touching mDataReadyFlow or the status, which keep
        // their last values. It then clears the user config, as a uid change does.
        dataReadyStates.clear()
        mUserConfigService.clear()
    }
}

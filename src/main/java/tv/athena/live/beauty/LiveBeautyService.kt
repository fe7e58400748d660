/*
 * Builds one beauty session from the host's config and serves it through ILiveBeautyService. The
 * constructor wires the parts in a fixed order: the log delegate and injected globals,
 * LiveBeautyKit, CommonService, the component context and manager, then the configured components;
 * a coroutine on the main-thread scope then starts the engine, sets the catalogue types, loads the
 * user config, waits for every component's data init and starts promotions. Many setters only
 * write a value into LiveStatusService's flows or into fields of the kit and CommonService.
 * destroy() takes down the preview, promotions, components, CommonService and kit, then cancels
 * the scope.
 */
package tv.athena.live.beauty

import android.graphics.RectF
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.joinAll
import kotlinx.coroutines.launch
import tv.athena.core.axis.Axis
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.api.ILiveBeautyService
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.component.sticker.api.IStickerComponentApi
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.BeautyComponentManager
import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.beauty.component.common.promotion.PromotionEffectServiceImpl
import tv.athena.live.beauty.component.common.promotion.PromotionManage
import tv.athena.live.beauty.component.common.router.EventRouter
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.light.api.ILightComponentApi
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.api.AbsLiveBeautyEventHandler
import tv.athena.live.beauty.core.api.AbsOldDataMigrationProvider
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import tv.athena.live.beauty.core.api.IEffectResourceLoadResultCallback
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.ILiveBeautyEventHandler
import tv.athena.live.beauty.core.api.bean.BeautyDataCheckType
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.CheckEffectResType
import tv.athena.live.beauty.core.api.bean.EffectType
import tv.athena.live.beauty.core.api.bean.EntryBubbleInfo
import tv.athena.live.beauty.core.api.bean.EntryInfo
import tv.athena.live.beauty.core.api.bean.OutBoundServerEffect
import tv.athena.live.beauty.core.api.bean.SBInfo
import tv.athena.live.beauty.core.api.channel.AbsChannelConfig
import tv.athena.live.beauty.core.framewrok.BeautySDKLifecycle
import tv.athena.live.beauty.core.framewrok.EffectHoldOn
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.core.framewrok.LiveStatusService
import tv.athena.live.beauty.core.framewrok.PKType
import tv.athena.live.beauty.innovation.adapter.api.IBeautyConfigApi
import tv.athena.live.beauty.innovation.adapter.api.ILiveRoomInfoApi
import tv.athena.live.beauty.tool.IBeautyExtendService
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.cache.LiveBeautyCacheHelper
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import tv.athena.live.beauty.ui.light.LightDetectionFragmentImpl
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.beauty.ui.preview.PreviewElementInflater
import tv.athena.live.beauty.ui.preview.PreviewLayoutHandler
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.beautyInjectContext
import tv.athena.live.beauty.utils.setInjectBeautyMode
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * One beauty session for a host: the core data and engine bridge (LiveBeautyKit), the shared CommonService and the
 * components that the host's configuration names.
 */
class LiveBeautyService(private val config: ILiveBeautyConfig) : ILiveBeautyService {

    companion object {
        private const val TAG = "LiveBeautyService"
    }

    /**
     * SupervisorJob keeps one failing direct child, such as the init coroutine or the style-up
     * collector, from cancelling the others; everything launched here stops when destroy() cancels
     * the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Shared live state written by the setters below and handed to the kit, CommonService and the
     * preview handler.
     */
    private val liveStatusService = LiveStatusService()
    private val kit: LiveBeautyKit
    private val commonService: CommonService
    private val componentContext: BeautyComponentContext
    private val componentManager: BeautyComponentManager

    init {
        // These globals are set before anything else is built, so everything constructed below
        // that logs or reads the injected context already finds them.
        LogWrapper.setLogDelegate(config.logDelegate)
        beautyInjectContext = config.context
        setInjectBeautyMode(config.beautyMode)
        kit = LiveBeautyKit(
            scope, config, Axis.getService(IBeautyConfigApi::class.java), Axis.getService(ILiveRoomInfoApi::class.java),
            liveStatusService
        )
        // A null uid still reaches the kit but skips the cache marking on the next line.
        kit.updateUid(config.uid)
        // the cache clearing keeps the effects that a user of this SDK last chose, and clears all only with no service living
        config.uid?.let { LiveBeautyCacheHelper.cacheUseLiveBeautyUser(it) }
        // Keyed by hashCode(), which this class does not override, so it is the identity hash and
        // the same key that destroy() marks false.
        BeautySDKLifecycle.updateServiceState(hashCode(), true)
        commonService = CommonService(scope, config, kit, liveStatusService)
        componentContext = BeautyComponentContext(scope, config, commonService, kit.effectDataApi)
        componentManager = BeautyComponentManager(componentContext)
        // The manager is built from the context, so it can only be attached afterwards; it is set
        // before initComponentsByApi so components created there already find it on the context.
        componentContext.componentManager = componentManager
        // Only the api classes listed in config.components are created; every later
        // forEachComponent and getComponentApi sees just these.
        componentManager.initComponentsByApi(config.components)
        scope.launch {
            // The body runs once dispatched to the main thread, and its steps run one after
            // another, so the engine is started before the types are set and the user config is
            // loaded.
            kit.initVenus()
            // the catalogue types that the components depend on (getDependencyNames), fetched by the reload below
            val types = ArrayList<String>()
            componentManager.forEachComponent { (it.value as? BeautyBaseComponent<*, *, *>)?.getDependencyNames()?.let(types::addAll) }
            kit.effectDataApi.updateEffectTypes(types)
            kit.effectDataApi.clearEffectCache()
            // Fetch, parse, then hand to all components, in that order.
            commonService.getUserConfigService().fetchUserConfig()
            commonService.getUserConfigService().parseServerUserConfig()
            commonService.getUserConfigService().callAllComponentsUpdateUserConfig()
            // each component sets up its data and user resources (BeautyBaseComponent.initDataComponent)
            val inits = ArrayList<Job>()
            // Each init is its own child launch, so the inits interleave on the main thread at
            // their suspension points rather than one after another; joinAll then waits for all of
            // them.
            componentManager.forEachComponent { entry ->
                (entry.value as? BeautyBaseComponent<*, *, *>)?.let { inits += launch { it.initDataComponent() } }
            }
            // the catalogue's promotions, once the components have set up the effects that they promote
            inits.joinAll()
            startPromotion()
        }
        LogWrapper.info(TAG, "created, components:${config.components}")
    }

    /**
     * Initialisers and init blocks run in text order, so this and promotionManage must stay below
     * the block that assigns componentContext and componentManager.
     */
    private val previewLayoutHandler = PreviewLayoutHandler()

    /** The catalogue's promotions (the promotion dialog, the panel entry's icon); a tap on one is routed to its component. */
    private val promotionManage = PromotionManage(
        componentContext, previewLayoutHandler,
        EventRouter(componentManager).apply {
            // The router is filled once, here, with the route info of the components present now;
            // components without route info add nothing.
            componentManager.forEachComponent { (it.value as? BeautyBaseComponent<*, *, *>)?.getRouterInfoList()?.let(::injectEvents) }
        }
    )

    init {
        commonService.setPromotionStateService(PromotionEffectServiceImpl(componentContext))
    }

    /** The user's promotions, read from the catalogue once the effects that they promote are loaded. */
    private fun startPromotion() {
        // updateUid repeats both steps after a reset.
        promotionManage.initUserPromotionData()
        promotionManage.parsePromotionData()
    }

    /**
     * Shares the session scope, so its handler collectors stop at destroy().
     */
    override val liveBeautyPanelApi: ILiveBeautyPanelApi = LiveBeautyPanelApiImpl(scope, commonService, componentManager)

    @Deprecated("请用IEffectComponentApi::class.java?.getExternalEffectHandler()")
    override val externalEffectHandler: IExternalEffectHandler?
        get() = componentManager.getComponentApi(IEffectComponentApi::class.java)?.externalEffectHandler

    /** Light detection is the light component's views; without that component they show nothing. */
    override val lightDetectionApi: ILightDetectionApi
        get() = componentManager.getComponentApi(ILightComponentApi::class.java)?.getLightDetectionApi()
            ?: LightDetectionFragmentImpl()

    override val videoEffectService: IVideoEffectService?
        get() = kit.getVideoEffectService()

    override fun notifyVideoCount(videoCount: Int) {
        liveStatusService.videoStreamCountFlow.value = videoCount
    }

    override fun setEffectResourceLoadResultCallback(callback: IEffectResourceLoadResultCallback) {
        // A plain assignment, so a later call replaces the earlier callback.
        commonService.getEffectConfigCheck().resultCallback = callback
    }

    /**
     * Both overloads write the same field of the kit: the last call wins, and null clears it.
     */
    override fun setLiveBeautyEventHandler(handler: ILiveBeautyEventHandler?) {
        kit.eventHandler = handler
    }

    override fun setLiveBeautyEventHandler(handler: AbsLiveBeautyEventHandler?) {
        kit.eventHandler = handler
    }

    override fun setLinkMicState(isLinkMic: Boolean) {
        // Link-mic is stored as the input lock: true while linked.
        liveStatusService.inputLockedFlow.value = isLinkMic
    }

    @Deprecated("废弃了，请用IStickerComponentApi.setEffectEditLayout")
    override fun setEffectEditLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        componentManager.getComponentApi(IStickerComponentApi::class.java)?.setEffectEditLayout(layout, fragmentManager)
            ?: LogWrapper.warn(TAG, "[setEffectEditLayout] no sticker component in this session")
    }

    override fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        LogWrapper.warn(TAG, "[setTakeColorLayout] no matting component in this session")
    }

    @Deprecated("换成带有Lifecycle参数的")
    override fun setPreviewEditLayout(
        layout: ViewGroup, fragmentManager: FragmentManager, touchEventDelegate: ITouchEventDelegate?, allowTouchArea: RectF?
    ) = setPreviewLayout(null, layout, fragmentManager, touchEventDelegate, allowTouchArea)

    override fun setPreviewEditLayout(
        lifecycle: Lifecycle, layout: ViewGroup, fragmentManager: FragmentManager, touchEventDelegate: ITouchEventDelegate?,
        allowTouchArea: RectF?
    ) = setPreviewLayout(lifecycle, layout, fragmentManager, touchEventDelegate, allowTouchArea)

    /** The preview container gets its touch layout, then each component that shows something on the preview fills it. */
    private fun setPreviewLayout(
        lifecycle: Lifecycle?, layout: ViewGroup, fragmentManager: FragmentManager, touchEventDelegate: ITouchEventDelegate?,
        allowTouchArea: RectF?
    ) {
        // The flag argument is derived, not passed in: true exactly when a touch delegate was
        // given.
        val touchLayout = previewLayoutHandler.setPreviewLayout(
            lifecycle, layout, fragmentManager, touchEventDelegate, allowTouchArea, touchEventDelegate != null, liveStatusService
        )
        val inflaters = mutableListOf<PreviewElementInflater>()
        // All inflaters are collected first, then each inflates into the same layout and the touch
        // layout returned above, in the manager's order.
        componentManager.forEachComponent { entry ->
            (entry.value as? BeautyBaseComponent<*, *, *>)?.getPreviewElementInflater()?.let { inflaters += it }
        }
        inflaters.forEach { it.inflate(layout, fragmentManager, touchLayout) }
        // The callback holds this call's list of inflaters and destroys each one when the handler
        // runs it.
        previewLayoutHandler.setDestroyCallback { inflaters.forEach { it.destroy() } }
    }

    @Deprecated("use checkBeautyReadyState")
    override fun checkEffectResourceReady(checkEffectResType: CheckEffectResType): Boolean =
        commonService.getEffectConfigCheck().isConfigReady()

    @Deprecated("use checkBeautyReadyState")
    override fun checkEffectResourceReadyState(beautyDataCheckType: BeautyDataCheckType): BeautyDataReadyState =
        commonService.getEffectConfigCheck().checkEffectResourceReadyState(beautyDataCheckType)

    /**
     * When the check invokes the lambda, the reload is launched in the session scope, not in the
     * caller's coroutine, so cancelling the caller does not stop it; destroy() does.
     */
    override suspend fun checkBeautyReadyState(fragmentManager: FragmentManager): Int? =
        commonService.getEffectConfigCheck().checkBeautyReadyState(componentManager, fragmentManager) {
            scope.launch { reloadEffectResource() }
        }

    override suspend fun reloadEffectResource(): BeautyDataReadyState.BeautyDataReadyResult? =
        commonService.getEffectConfigCheck().reloadEffectResource(componentManager)

    override fun isStylishMakeUpInBlackList(): Boolean = false

    override fun debugPk(isPk: Boolean) {
        // Only two states come from here: JoyPK for true, None for false.
        liveStatusService.pkTypeFlow.value = if (isPk) PKType.JoyPK else PKType.None
    }

    override fun debugLive(isLive: Boolean) {
        // true only sets streaming and leaves the stage as it was; false also moves the stage to
        // LiveEnded.
        liveStatusService.streamingFlow.value = isLive
        if (!isLive) liveStatusService.liveStageFlow.value = EntShowLiveStage.LiveEnded
    }

    override fun setScreenLandScape(isLandScape: Boolean) {
        liveStatusService.isLandscapeFlow.value = isLandScape
    }

    @Deprecated("use setChannelConfig")
    override fun setSpecialBehaviorControlInfo(info: SBInfo) {
        LogWrapper.info(TAG, "[setSpecialBehaviorControlInfo] $info")
    }

    @Deprecated("通过ILiveBeautyConfig.channelConfig来配置")
    override fun setChannelConfig(channelConfig: AbsChannelConfig) {
        kit.commonDataService.channelConfig = channelConfig
    }

    override fun setEffectApplyStatisticsCallback(callback: IEffectApplyStatisticsCallback?) {
        kit.commonDataService.effectApplyStatisticsCallback = callback
    }

    @Deprecated("请使用各个组件的api去控制挂起")
    override fun setEffectHoldOn(effectType: EffectType, holdOn: Boolean, reason: String?) {
        LogWrapper.info(TAG, "[setEffectHoldOn] $effectType $holdOn $reason")
        // The flow holds one value, so a later call for another effect type overwrites this one.
        liveStatusService.effectHoldOnFlow.value = EffectHoldOn(effectType, holdOn)
    }

    override fun exportUserConfig(): String = commonService.exportUserConfig()

    override fun updateUid(uid: Long?, force: Boolean) {
        // Compared with the kit's current uid, so repeating the same uid does nothing unless
        // forced. With before 100: uid 100 and force false is skipped; uid null updates the kit
        // and CommonService, skips the cache marking, and resets and rereads promotions.
        val before = kit.loginService.getUid()
        if (force || before != uid) {
            kit.updateUid(uid)
            uid?.let { LiveBeautyCacheHelper.cacheUseLiveBeautyUser(it) }
            commonService.onUidChanged(before, uid)
            // Reset before restarting, so the previous user's promotion state is dropped before
            // the new user's data is read.
            promotionManage.reset()
            startPromotion()
        }
    }

    /** Tells the components to reload their choices from the local files (the gesture component listens). */
    override fun forceRecoverLocalConfig(switch: Boolean) {
        // tryEmit never suspends; whether a collector gets the value depends on the flow's buffer,
        // and its Boolean result is not checked here.
        commonService.getMutableEventFlow().tryEmit(switch)
    }

    override val isUserConfigReady: StateFlow<Boolean>
        get() = commonService.isUserConfigReady()

    override suspend fun updateUserConfig(config: String, synchronousToServer: Boolean): Int? =
        commonService.updateUserConfig(config, synchronousToServer)

    private var oldDataMigrationProvider: AbsOldDataMigrationProvider? = null

    override fun setOldDataMigrationProvider(provider: AbsOldDataMigrationProvider) {
        oldDataMigrationProvider = provider
    }

    override fun forceOnlyRecoverUserConfig(switch: Boolean) {
        // The beauty component view model reparses the user config on each true.
        commonService.getMutableSharedEvents().tryEmit(switch)
    }

    /**
     * Starts empty; without an IBeautyExtendService nothing is collected, otherwise each non-null
     * list replaces the value until the scope is cancelled.
     */
    override val styleUpData: StateFlow<List<OutBoundServerEffect>> = MutableStateFlow<List<OutBoundServerEffect>>(emptyList()).also { flow ->
        scope.launch {
            Axis.getService(IBeautyExtendService::class.java)
                ?.getStyleUpData(config.env, config.clientVersion, config.hdid)
                ?.filterNotNull()?.collect { flow.value = it }
        }
    }

    /**
     * Started eagerly at construction, so the latest non-null positions are held even before
     * anyone collects; until the first arrives the value is VideoSizeAndStickerPositions(0, 0,
     * empty list).
     */
    override val localStickerPositions: StateFlow<VideoSizeAndStickerPositions> =
        commonService.getVideoSizeAndStickerPositions().filterNotNull()
            .stateIn(scope, SharingStarted.Eagerly, VideoSizeAndStickerPositions(0, 0, ArrayList()))

    /**
     * The same flow object as localStickerPositions.
     */
    override val stickerPositions: StateFlow<VideoSizeAndStickerPositions>
        get() = localStickerPositions

    @Suppress("UNCHECKED_CAST")
    override val beautyModifyStatus: MutableSharedFlow<ModifyType>
        get() = commonService.getBeautyModifyStatus() as MutableSharedFlow<ModifyType>

    override val panelEntryStateFlow: StateFlow<EntryInfo?>
        get() = promotionManage.entryInfo

    override val previewEntryBubbleStateFlow: StateFlow<EntryBubbleInfo?> = MutableStateFlow(null)

    override fun confirmLastStick(confirm: Boolean) {
        LogWrapper.info(TAG, "[confirmLastStick] $confirm")
        // an unconfirmed move puts the last sticker moved back
        if (!confirm) commonService.revertStickerPosition.value = commonService.getStickerPosition()
    }

    override fun noticeAllowBeautyPreviewDialog(fragmentManager: FragmentManager, lifecycleCoroutineScope: LifecycleCoroutineScope) {
        commonService.setAllow(true)
    }

    override fun noticeAllowBeautyPreviewDialog() {
        commonService.setAllow(true)
    }

    /**
     * Maps each status to its isReady flag; started eagerly, it begins at false and follows
     * CommonService until the scope is cancelled.
     */
    override val effectConfigStatus: StateFlow<Boolean> =
        commonService.getEffectConfigStatus().map { it.isReady }.stateIn(scope, SharingStarted.Eagerly, false)

    @Deprecated("请用IFocusComponentApi::class.java?.setCameraFocusFuncForbid()")
    override fun setCameraFocusFuncForbid(isForbid: Boolean) {
        LogWrapper.info(TAG, "[setCameraFocusFuncForbid] $isForbid")
    }

    override fun singletonOnStart() {
        // Only the stage changes here; streaming is set by debugLive.
        liveStatusService.liveStageFlow.value = EntShowLiveStage.Starting
    }

    override fun singletonOnDestroy() {
        liveStatusService.liveStageFlow.value = EntShowLiveStage.LiveEnded
    }

    override fun destroy() {
        // Preview views go first, then promotions and components, then CommonService and the kit;
        // cancelling the scope then stops the init coroutine, the collectors and any launched
        // reload, and only after that is the service marked as no longer living.
        LogWrapper.info(TAG, "[destroy]")
        previewLayoutHandler.destroy()
        promotionManage.reset()
        componentManager.deInitComponents()
        commonService.release()
        kit.destroy()
        scope.cancel()
        BeautySDKLifecycle.updateServiceState(hashCode(), false)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T : IComponentApi> getBeautyComponentApi(apiClass: Class<T>?): T =
        componentManager.getComponentApi(apiClass) as T
}

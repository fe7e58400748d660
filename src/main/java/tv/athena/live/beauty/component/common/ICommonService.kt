/*
 * Declares the shared state and services that components can reach through
 * BeautyComponentContext.commonService. It offers plain getters for services, host adapters and
 * config, plus coroutine flows for readiness, panel, sticker and effect-config state. State is
 * exposed both as read-only StateFlow or SharedFlow and as Mutable variants, and a Mutable flow
 * lets its holder emit as well as collect. Readiness can be polled with isDataReady, observed with
 * getDataReadyFlow, or awaited inside a coroutine with awaitDataReady and awaitUserConfigReady.
 */
package tv.athena.live.beauty.component.common

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.bean.StickerPosition
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.component.base.BaseComponentManager
import tv.athena.live.beauty.component.base.DragAreaInfo
import tv.athena.live.beauty.component.common.faceindentifier.FaceIdentifierData
import tv.athena.live.beauty.component.common.init.EffectConfigCheck
import tv.athena.live.beauty.component.common.promotion.IPromotionEffectService
import tv.athena.live.beauty.component.common.statistics.CommonStatisticsReport
import tv.athena.live.beauty.component.common.userconfig.IUserConfigService
import tv.athena.live.beauty.core.LiveBeautyKit
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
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
import tv.athena.live.beauty.ui.bridge.environment.IEnvironmentService
import tv.athena.live.beauty.ui.bridge.rumtime.IAppRuntime
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectTipsRepository
import tv.athena.live.videoeffect.api.IVideoEffectService

/**
 * 各Component需要共享的基础数据
 */
interface ICommonService {

    /**
     * The parameter is nullable, so null can be passed, and getStickerPosition likewise may return
     * null.
     */
    fun setStickerPosition(stickerPosition: StickerPosition?)

    fun resetEffectData(dataType: EffectDataType)

    fun initDataReadyState(dataType: EffectDataType)

    fun setDataReadyState(dataType: EffectDataType, beautyDataReadyState: BeautyDataReadyState)

    fun setBeautyMode(modifyType: ModifyType)

    fun getAppRuntime() : IAppRuntime

    fun getEnvironmentService(): IEnvironmentService

    /**
     * Unlike most service getters here, this one is nullable, so callers must handle a missing
     * promotion service.
     */
    fun getPromotionStateService() : IPromotionEffectService?

    fun setPromotionStateService(promotionStateService: IPromotionEffectService)

    /**
     * These five framework-service getters return non-null types, so callers can use the result
     * without a null check.
     */
    fun getLiveStatusService() : ILiveStatusService
    fun getCameraService() : ICameraService
    fun getSDKLifecycleService() : IBeautySDKLifecycleService
    fun getLoginService() : ILoginService
    fun getCommonDataService(): ICommonDataService

    fun getEffectDataApi(): ICoreEffectDataApi

    fun getLiveBeautyConfig(): ILiveBeautyConfig

    fun getResourceAdapter(): ResourceAdapter

    fun getUserConfigService(): IUserConfigService

    fun getStatisticsReport(): CommonStatisticsReport

    fun getEffectConfigCheck(): EffectConfigCheck

    fun getEffectTipsRepository(): EffectTipsRepository

    fun getVideoEffectService(): IVideoEffectService

    /**
     * getBeautyConfigApi also returns a nullable type and needs a null check.
     */
    fun getBeautyConfigApi(): IBeautyConfigApi?

    fun getLiveBeautyKit(): LiveBeautyKit

    fun getEffectBubbleTipsManager(): EffectBubbleTipsManage

    fun getSharedBooleanFlow(): SharedFlow<Boolean?>

    /**
     * This suspends, so it must be called from a coroutine; isDataReady and getDataReadyFlow give
     * non-suspending ways to read readiness.
     */
    suspend fun awaitDataReady()

    fun onUidChanged(beforeUid: Long?, afterUid: Long?)

    /**
     * It takes a BaseComponentManager, the type BeautyComponentManager extends, so the manager
     * from the component context can be passed.
     */
    fun loadComponentsWhenReady(componentManager: BaseComponentManager, isReloadIfNecessaryDataUnready: Boolean)

    fun isDataReady(): Boolean

    fun isBeautyDataOfflineMode(): Boolean

    suspend fun awaitUserConfigReady()

    /**
     * The Boolean? element type gives these flows a null value besides true and false, so
     * collectors must handle null.
     */
    fun getDataReadyFlow(): StateFlow<Boolean?>

    /**
     * In the mutable variant, the holder can set value as well as collect.
     */
    fun getMutableDataReadyFlow(): MutableStateFlow<Boolean?>

    fun getMutableReadyFlow(): MutableStateFlow<Boolean?>

    fun getFaceIdentifierFlow(): StateFlow<FaceIdentifierData?>

    /**
     * The SharedFlow gives no current value by its type, while the StateFlow from
     * getEffectConfigStatus always holds one that can be read through value.
     */
    fun getEffectConfigStatusFlow(): SharedFlow<IEffectConfigStatus>

    fun setEffectConfigStatus(status: IEffectConfigStatus)

    fun getEffectConfigStatus(): StateFlow<IEffectConfigStatus>

    fun getMutableEventFlow(): MutableSharedFlow<Boolean?>

    /**
     * Despite its name, this returns a StateFlow rather than a Boolean, so read its value or
     * collect it.
     */
    fun isUserConfigReady(): StateFlow<Boolean>

    fun getImageLoadProvider(): IImageLoadProvider

    fun getStatisticsReportProvider(): IStatisticsReportProvider

    fun exportUserConfig(): String

    fun getUserConfigJson(): JSONObject

    fun getCacheMappingJson(): JSONObject

    /**
     * This suspends, so it needs a coroutine, and its result is a nullable Int.
     */
    suspend fun updateUserConfig(config: String, synchronousToServer: Boolean): Int?

    fun getRoomLiveFlow(): StateFlow<Boolean?>

    fun getMutableStickerPositionFlow(): MutableStateFlow<StickerPosition?>

    /** A sticker to put back where it was before its last move (the host did not confirm the move). */
    val revertStickerPosition: MutableStateFlow<StickerPosition?>

    /**
     * Panel visibility is read-only here, while the panel-detail flow is mutable; showPanelDetail
     * takes the detail type and an edit flag.
     */
    fun getPanelVisibleFlow() : StateFlow<Boolean?>

    fun showPanelDetail(isEdit: Boolean, type: PanelDetailFragmentType)

    fun getPanelDetailFlow() : MutableStateFlow<PanelDetailFragmentType?>

    fun getDragAreaInfo(): DragAreaInfo

    /**
     * getVideoSizeAndPositions and getVideoSizeAndStickerPositions have the same signature and
     * return type.
     */
    fun getVideoSizeAndPositions(): MutableStateFlow<VideoSizeAndStickerPositions?>

    fun getVideoSizeAndStickerPositions(): MutableStateFlow<VideoSizeAndStickerPositions?>

    fun getCurrentDragArea() : DragAreaInfo
    fun getStickerPosition(): StickerPosition?
    fun getMutableFlagFlow(): MutableStateFlow<Boolean?>
    fun getMutableSharedEvents(): MutableSharedFlow<Boolean?>

    /**
     * These host-adapter getters, down to getLiveRoomInfoApi, all return nullable types, so each
     * use needs a null check.
     */
    fun getYYLiveComponentApi() : IYYLiveComponentApi?

    fun getScreenTextApi() : IScreenTextApi?

    fun getSmartBookApi() : ISmartBookApi?

    fun getThunderEngineApi() : IAthThunderEngineApi?

    fun getBeautyOvoApi() : IBeautyOvoApi?

    fun getYLKCameraApi() : IYLKCameraApi?

    fun getLiveRoomInfoApi() : ILiveRoomInfoApi?

    fun setAllow(allow: Boolean)

    /** Whether the host allows the preview's dialogs (setAllow): a promotion dialog waits for it. */
    val previewDialogAllowState: StateFlow<Boolean>

    /**
     * It emits nullable ModifyType values, the type setBeautyMode takes; as a MutableSharedFlow,
     * any holder can emit as well as collect.
     */
    fun getBeautyModifyStatus() : MutableSharedFlow<ModifyType?>


    fun release()

}

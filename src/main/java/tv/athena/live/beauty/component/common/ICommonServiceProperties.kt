/*
 * Exposes each service of ICommonService as an extension property whose getter calls the matching
 * function on every read. Nothing is cached here, so whether two reads return the same object
 * depends on the ICommonService implementation. Callers must null-check the four properties with
 * nullable types. The mutable flows are handed out as they are, so every component reading them
 * from the same service shares one state and may change it.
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

/*
 * ICommonService gives its services by getters; its readers read them as properties. Each of these stands for
 * the getter it names.
 */

val ICommonService.beautyOvoApi: IBeautyOvoApi?
    get() = getBeautyOvoApi()

val ICommonService.cameraService: ICameraService
    get() = getCameraService()

val ICommonService.commonDataService: ICommonDataService
    get() = getCommonDataService()

val ICommonService.effectBubbleTipsManager: EffectBubbleTipsManage
    get() = getEffectBubbleTipsManager()

val ICommonService.effectConfigCheck: EffectConfigCheck
    get() = getEffectConfigCheck()

/**
 * Read-only view: collectors get the config status but cannot set it through this property.
 */
val ICommonService.effectConfigStatus: StateFlow<IEffectConfigStatus>
    get() = getEffectConfigStatus()

val ICommonService.effectDataApi: ICoreEffectDataApi
    get() = getEffectDataApi()

val ICommonService.effectTipsRepository: EffectTipsRepository
    get() = getEffectTipsRepository()

val ICommonService.environmentService: IEnvironmentService
    get() = getEnvironmentService()

val ICommonService.imageLoadProvider: IImageLoadProvider
    get() = getImageLoadProvider()

val ICommonService.liveBeautyKit: LiveBeautyKit
    get() = getLiveBeautyKit()

val ICommonService.liveStatusService: ILiveStatusService
    get() = getLiveStatusService()

val ICommonService.loginService: ILoginService
    get() = getLoginService()

/**
 * Handed out as a MutableStateFlow, so any reader can set its value and all collectors of the same
 * service see it. Null is a value apart from true and false, and a StateFlow skips a value equal
 * to the current one.
 */
val ICommonService.mutableDataReadyFlow: MutableStateFlow<Boolean?>
    get() = getMutableDataReadyFlow()

/**
 * A MutableSharedFlow passes each emission to the collectors active at that moment. It keeps none
 * for later collectors unless the service created it with a replay cache.
 */
val ICommonService.mutableEventFlow: MutableSharedFlow<Boolean?>
    get() = getMutableEventFlow()

/**
 * Shared the same way as mutableDataReadyFlow: a write here is seen by every component holding
 * this service.
 */
val ICommonService.mutableFlagFlow: MutableStateFlow<Boolean?>
    get() = getMutableFlagFlow()

/**
 * Nullable, so callers must handle a service without promotion support, for example with ?. so
 * that the call is skipped.
 */
val ICommonService.promotionStateService: IPromotionEffectService?
    get() = getPromotionStateService()

val ICommonService.resourceAdapter: ResourceAdapter
    get() = getResourceAdapter()

val ICommonService.screenTextApi: IScreenTextApi?
    get() = getScreenTextApi()

val ICommonService.statisticsReport: CommonStatisticsReport
    get() = getStatisticsReport()

val ICommonService.statisticsReportProvider: IStatisticsReportProvider
    get() = getStatisticsReportProvider()

/**
 * Nullable, unlike videoSizeAndPositions, which is a non-null flow whose value may be null.
 */
val ICommonService.stickerPosition: StickerPosition?
    get() = getStickerPosition()

val ICommonService.userConfigService: IUserConfigService
    get() = getUserConfigService()

val ICommonService.videoEffectService: IVideoEffectService
    get() = getVideoEffectService()

/**
 * Writable by any reader; setting value replaces the whole VideoSizeAndStickerPositions for every
 * collector.
 */
val ICommonService.videoSizeAndPositions: MutableStateFlow<VideoSizeAndStickerPositions?>
    get() = getVideoSizeAndPositions()

val ICommonService.isInitialized: Boolean
    get() = isBeautyDataOfflineMode()

/**
 * Calls the same function as isBeautyDataOfflineMode below.
 */
val ICommonService.isOfflineMode: Boolean
    get() = isBeautyDataOfflineMode()

/**
 * The call with parentheses resolves to ICommonService's function, not to this property, because a
 * Boolean property cannot be invoked. So the getter does not call itself.
 */
val ICommonService.isBeautyDataOfflineMode: Boolean
    get() = isBeautyDataOfflineMode()

/*
 * Declares the public contract of the live beauty module: panel, light detection and video effect
 * APIs; setters for callbacks, event handlers, layouts and channel state; readiness checks; and
 * user config import and export. State is exposed as StateFlows that callers observe.
 * beautyModifyStatus is a MutableSharedFlow, so anyone holding the interface can also emit into
 * it. Many members are deprecated in favor of per-component APIs, which are reached through
 * getBeautyComponentApi. The suspend members must be called from a coroutine.
 */
package tv.athena.live.beauty.api

import android.graphics.RectF
import android.view.ViewGroup

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.core.api.AbsLiveBeautyEventHandler
import tv.athena.live.beauty.core.api.AbsOldDataMigrationProvider
import tv.athena.live.beauty.core.api.IEffectApplyStatisticsCallback
import tv.athena.live.beauty.core.api.IEffectResourceLoadResultCallback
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
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.api.ILightDetectionApi
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ITouchEventDelegate
import tv.athena.live.videoeffect.api.IVideoEffectService

interface ILiveBeautyService {
    /**
     * 美颜面板UI和数据控制层
     */
    val liveBeautyPanelApi: ILiveBeautyPanelApi

    /**
     * This is nullable, so callers must handle a missing handler. The deprecation message points
     * to the effect component API instead.
     */
    @Deprecated("请用IEffectComponentApi::class.java?.getExternalEffectHandler()")
    val externalEffectHandler: IExternalEffectHandler?

    /**
     * 美颜光线检测
     */
    val lightDetectionApi: ILightDetectionApi

    /**
     * 视频滤镜
     */
    val videoEffectService: IVideoEffectService?

    /**
     * 通知视频数量
     */
    fun notifyVideoCount(videoCount: Int)

    /**
     * 设置特效资源加载结果回调
     */
    fun setEffectResourceLoadResultCallback(callback: IEffectResourceLoadResultCallback)

    /**
     * set LiveBeautyEventHandler
     */
    fun setLiveBeautyEventHandler(handler: ILiveBeautyEventHandler?)

    /**
     * set LiveBeautyEventHandler
     */
    fun setLiveBeautyEventHandler(handler: AbsLiveBeautyEventHandler?)
    /**
     * 设置上下麦状态
     * @param isLinkMic true:连麦，false:未连麦
     */
    fun setLinkMicState(isLinkMic: Boolean)

    /**
     * 特效编辑控制区
     */
    @Deprecated("废弃了，请用IStickerComponentApi.setEffectEditLayout")
    fun setEffectEditLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    /**
     * 取色控制区
     */
    fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager)

    /**
     * 预览界面编辑控制区
     */
    @Deprecated("换成带有Lifecycle参数的")
    fun setPreviewEditLayout(
        layout: ViewGroup,
        fragmentManager: FragmentManager,
        touchEventDelegate: ITouchEventDelegate? = null,
        allowTouchArea: RectF? = null
    )

    /**
     * 预览界面编辑控制区
     * @param lifecycle 限制设置的作用域
     */
    fun setPreviewEditLayout(
        lifecycle: Lifecycle,
        layout: ViewGroup,
        fragmentManager: FragmentManager,
        touchEventDelegate: ITouchEventDelegate? = null,
        allowTouchArea: RectF? = null
    )

    /**
     * 检测某个效果资源的准备状态
     */
    @Deprecated("use checkBeautyReadyState")
    fun checkEffectResourceReady(checkEffectResType: CheckEffectResType): Boolean

    /**
     * 检测美颜数据的准备状态
     */
    @Deprecated("use checkBeautyReadyState")
    fun checkEffectResourceReadyState(beautyDataCheckType: BeautyDataCheckType): BeautyDataReadyState

    /**
     * 检查美颜数据的准备状态，请优先使用，而非 [checkEffectResourceReadyState]/[checkEffectResourceReady]。
     *
     * @param fragmentManager - 用于显示用户配置失败的弹框
     */
    suspend fun checkBeautyReadyState(fragmentManager: FragmentManager): Int?

    /**
     * 单独重新加载美颜资源相关数据
     */
    suspend fun reloadEffectResource(): BeautyDataReadyState.BeautyDataReadyResult?

    fun isStylishMakeUpInBlackList(): Boolean

    /**
     * 调试PK状态
     */
    fun debugPk(isPk: Boolean)

    /**
     * 调试直播状态
     */
    fun debugLive(isLive: Boolean)

    /**
     * 设置是否横屏
     */
    fun setScreenLandScape(isLandScape: Boolean)
    /**
     * This is deprecated in favor of setChannelConfig, which is itself deprecated in favor of
     * ILiveBeautyConfig.channelConfig, so new code should set the channel config on the config
     * object.
     */
    @Deprecated("use setChannelConfig")
    fun setSpecialBehaviorControlInfo(info: SBInfo)

    /**
     * 通过ILiveBeautyConfig.channelConfig来配置
     */
    @Deprecated("通过ILiveBeautyConfig.channelConfig来配置")
    fun setChannelConfig(channelConfig: AbsChannelConfig)

    /**
     * 设置美颜统计特性回调
     */
    fun setEffectApplyStatisticsCallback(callback: IEffectApplyStatisticsCallback?)

    /**
     * This acts on one effect type at a time, and reason may be null. The deprecation message
     * sends callers to each component's own API for holding effects.
     */
    @Deprecated("请使用各个组件的api去控制挂起")
    fun setEffectHoldOn(effectType: EffectType, holdOn: Boolean, reason: String?)

    /**
     * 导出用户配置
     */
    fun exportUserConfig(): String

    /**
     * force defaults to false, so a plain updateUid(uid) call runs without forcing. uid is
     * nullable, so a null can be passed through this member.
     */
    fun updateUid(uid: Long?, force: Boolean = false)

    fun forceRecoverLocalConfig(switch: Boolean)

    /**
     * 用户配置是否就绪
     */
    val isUserConfigReady: StateFlow<Boolean>

    /**
     * Like checkBeautyReadyState, this suspends and returns a nullable Int. synchronousToServer
     * has no default, so every caller must decide it explicitly.
     */
    suspend fun updateUserConfig(config: String, synchronousToServer: Boolean): Int?

    /**
     * 迁移老数据提供者
     */
    fun setOldDataMigrationProvider(provider:AbsOldDataMigrationProvider)

    /**
     * It takes the same single Boolean switch shape as forceRecoverLocalConfig. The two are
     * separate members, so setting one does not set the other through this interface.
     */
    fun forceOnlyRecoverUserConfig(switch: Boolean)

    /** 美颜样式更新*/
    val styleUpData: StateFlow<List<OutBoundServerEffect>>

    /**本地贴纸位置*/
    val localStickerPositions: StateFlow<VideoSizeAndStickerPositions>

    /**贴纸位置*/
    val stickerPositions: StateFlow<VideoSizeAndStickerPositions>

    /**美颜修改状态*/
    val beautyModifyStatus: MutableSharedFlow<ModifyType>

    /** 控制面板入口的可见性和角标数字*/
    val panelEntryStateFlow: StateFlow<EntryInfo?>

    /** 控制特效预览态入口气泡的可见性和文本*/
    val previewEntryBubbleStateFlow: StateFlow<EntryBubbleInfo?>

    fun confirmLastStick( confirm: Boolean)

    /** 通知允许弹出美颜预览弹窗*/
    fun noticeAllowBeautyPreviewDialog(fragmentManager: FragmentManager,lifecycleCoroutineScope: LifecycleCoroutineScope)

    /** 通知允许弹出美颜预览弹窗*/
    fun noticeAllowBeautyPreviewDialog()

    /** 美颜配置状态*/
    val effectConfigStatus: StateFlow<Boolean>

    /**
     * This is deprecated. The message points to the method of the same name on the focus component
     * API.
     */
    @Deprecated("请用IFocusComponentApi::class.java?.setCameraFocusFuncForbid()")
    fun setCameraFocusFuncForbid(isForbid: Boolean)

    /**
     * It is declared as a pair with singletonOnDestroy, separately from destroy. The interface
     * itself enforces no order between these three calls.
     */
    fun singletonOnStart()

    fun singletonOnDestroy()
    /**
     * 释放资源
     */
    fun destroy()

    /**
     * 获取美颜各种组件
     */
    fun <T : IComponentApi> getBeautyComponentApi(apiClass: Class<T>?): T
}

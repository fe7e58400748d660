/*
 * Default base for the beauty component's build configuration. It fixes values for the optional
 * settings and leaves context, host name, paths, environment and the provider instances to
 * subclasses. By default it hides debug views, keeps toasts enabled, shows the intelligent guide,
 * enables OVO support and starts with an empty component list. It also lists six function modules:
 * Beauty, Effect, Gesture, Sticker, Light and NegativeFeedback. A subclass overrides any val to
 * change a default, and toString reads the overridden values to produce one diagnostic line.
 */
package tv.athena.live.beauty.core.api

import java.util.Arrays
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.core.api.bean.FuncModule
import tv.athena.live.beauty.core.api.channel.AbsChannelConfig

/**
 * 美颜组件的构建参数.
 * 所有可选字段都是框架会使用到的，如果还需要额外传递指定参数，可以由各个模块业务自行在AbsLiveBeautyConfig基础上继承实现扩展
 */
abstract class AbsLiveBeautyConfig : ILiveBeautyConfig {

    // ===========================================
    // 【1】必选字段
    // ===========================================
    override val channelConfig: AbsChannelConfig? = null

    /**
     * 用于标识人脸信息的模版字段
     */
    override val templateId: String? = null

    /**
     * 是否隐藏Beauty组件内部的调试信息，包括Toast，DebugInfoView等
     */
    override val hideDebugView: Boolean
        get() = true

    /**
     * 是否禁用Beauty组件内部的所有Toast信息（不是全部toast，最好调用用户注入的toastProvider）
     */
    override val disableAllToast: Boolean
        get() = false

    /**
     * 是否显示智能引导提示,仅用于无脸时
     */
    override val showIntelligentGuide: Boolean
        get() = true

    /**
     * Auth token, service type and language all default to null; language appears in toString, the
     * other two do not.
     */
    override val authWebToken: String? = null
    override val serviceType: String? = null
    override val language: String? = null

    // ===========================================
    // 【2】可选字段
    // ===========================================

    /**
     * 前置声明的各个组件配置信息
     * 在组件实现require的时候，能优先从这里取，没取到时再走实现类自行创建，这样可以支持有些业务依赖注入的需求。
     */
    override val components: ArrayList<Class<out IComponentApi>>? = arrayListOf()

    /**
     * Defaults to null; BaseResourceAdapter in this package is a ready-made subclass that can be
     * returned here.
     */
    override val resourceAdapter: ResourceAdapter? = null

    /**
     * 是否是支持OVO互动的vid
     */
    override val isSupportOvoSvc: Boolean = true

    /**
     * 渲染-效果列表数据文件夹缓存的文件夹路径
     * for config Beauty_Resource_Items effect/sentinel cache path
     * 此文件路径并非是bundle包数据路径，需要另行解压处理
     */
    override val effectCacheRootDirPath: String? = null

    /**
     * 哨兵-效果列表数据文件夹缓存的文件夹路径
     * for config Beauty_Resource_Items effect/sentinel cache path
     * 此文件路径并非是bundle包数据路径，需要另行解压处理
     */
    override val sentinelEffectCacheDirPath: String? = null

    /**
     * No gallery picker by default; a subclass that needs image picking returns its own
     * implementation.
     */
    override val photoGalleryPickerProvider: IPhotoGalleryPickerProvider? = null

    // ===========================================
    // 【3】对外暴露的能力辅助字段
    // ===========================================

    override val needModules: Array<FuncModule>
        get() = arrayOf(
            FuncModule.Beauty,
            FuncModule.Effect,
            FuncModule.Gesture,
            FuncModule.Sticker,
            FuncModule.Light,
            FuncModule.NegativeFeedback
        )

    /**
     * Builds one line with string templates, so any nullable member that is null prints as the
     * text null.
     */
    override fun toString(): String {
        // The needModules getter builds a fresh array on each read, and Arrays.toString expands
        // it. Components are mapped to canonical class names through a safe call, so a null list
        // prints as components:null rather than an empty list.
        return "AbsLiveBeautyConfig(context=$context, hostName='$hostName'," +
            "beautyMode=$beautyMode, language=$language, " +
            "venusAssetsPath='$venusAssetsPath', venuesDirPath='$venuesDirPath', " +
            "hdid='$hdid', uid=$uid, liveRoom=$liveRoom, isDebuggable=$isDebuggable, isDevelopingPackage=$isDevelopingPackage, " +
            "env=$env, clientVersion='$clientVersion', renderEffectEnable=$renderEffectEnable," +
            " restoreLastEffectEnable=$restoreLastEffectEnable, logDelegate=$logDelegate, " +
            "bottomDialogAnimationStyle=$bottomDialogAnimationStyle, " +
            "landscapeDialogAnimationStyle=$landscapeDialogAnimationStyle, " +
            "vn2ABValue=$vn2ABValue, " +
            "effectCacheRootDirPath=$effectCacheRootDirPath, sentinelEffectCacheDirPath=$sentinelEffectCacheDirPath, " +
            "resourceAdapter=$resourceAdapter, needModules=${Arrays.toString(needModules)}, " +
            "components:${components?.map { it.canonicalName }}, templateId=$templateId, hideDebugView=$hideDebugView)"
    }

}

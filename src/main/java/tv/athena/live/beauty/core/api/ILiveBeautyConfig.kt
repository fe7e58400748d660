package tv.athena.live.beauty.core.api

import android.content.Context
import tv.athena.live.api.IAthLiveRoom
import tv.athena.live.base.arch.IComponentApi
import tv.athena.live.beauty.core.api.bean.BeautyEnv
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.FuncModule
import tv.athena.live.beauty.core.api.channel.AbsChannelConfig

/**
 * AbsLiveBeautyConfig supplies defaults for some optional members. context, hostName, the paths,
 * the providers and the like stay abstract there.
 */
interface ILiveBeautyConfig {

    // ===========================================
    // 【1】必选字段
    // ===========================================
    val context: Context

    /**
     * user rtl app service type, pk or multi
     */
    val hostName: String

    /**
     * LiveSdk-Beauty模式
     */
    val beautyMode: BeautyMode

    /**
     * local file path for lic file, lite sdk need it.
     */
    val venusAssetsPath: String
    /**
     * local file dir for venues config.
     */
    val venuesDirPath: String
    /**
     * Mobile device identify for creating local file cache.
     */
    val hdid: String
    /**
     * Current uid
     */
    val uid: Long?

    /**
     * 房间相关的一些信息(SingleLiveRoom/MultiLiveRoom), 依赖live-api才具有
     * 但有部分业务需要另做处理, 所以可以为空
     */
    val liveRoom: IAthLiveRoom?
    val channelConfig: AbsChannelConfig?

    val isDebuggable: Boolean
    val isDevelopingPackage: Boolean
    val env: BeautyEnv

    /**
     * body版本全版本号，除前三位外其他位为0  200 300
     */
    val clientVersion: String

    /**
     * 初始化时是否需要默认渲染美颜特效
     */
    val renderEffectEnable: Boolean

    /**
     * 是否恢复上一次美颜特效
     */
    val restoreLastEffectEnable: Boolean

    /**
     * 指定工程的logUtil代理
     */
    val logDelegate: ILogDelegate?

    /**
     * 用于标识人脸信息的模版字段
     */
    val templateId: String?

    /**
     * 是否隐藏Beauty组件内部的调试信息，包括Toast，DebugInfoView等
     */
    val hideDebugView: Boolean

    /**
     * 是否禁用Beauty组件内部的所有Toast信息（不是全部toast，最好调用用户注入的toastProvider）
     */
    val disableAllToast: Boolean

    /**
     * 是否显示智能引导提示,仅用于无脸时
     */
    val showIntelligentGuide: Boolean

    /**
     * AbsLiveBeautyConfig defaults all three to null, so consumers must accept a missing value.
     */
    val authWebToken: String?
    val serviceType: String?
    val language: String?

    // ===========================================
    // 【2】可选字段
    // ===========================================

    /**
     * 指定边播SDK版本
     */
    val vn2ABValue: Int

    /**
     * 前置声明的各个组件配置信息
     * 在组件实现require的时候，能优先从这里取，没取到时再走实现类自行创建，这样可以支持有些业务依赖注入的需求。
     */
    val components: ArrayList<Class<out IComponentApi>>?

    val resourceAdapter: ResourceAdapter?

    /**
     * 是否是支持OVO互动的vid
     */
    val isSupportOvoSvc: Boolean

    /**
     * 渲染-效果列表数据文件夹缓存的文件夹路径
     * for config Beauty_Resource_Items effect/sentinel cache path
     * 此文件路径并非是bundle包数据路径，需要另行解压处理
     */
    val effectCacheRootDirPath: String?

    /**
     * 哨兵-效果列表数据文件夹缓存的文件夹路径
     * for config Beauty_Resource_Items effect/sentinel cache path
     * 此文件路径并非是bundle包数据路径，需要另行解压处理
     */
    val sentinelEffectCacheDirPath: String?

    /**
     * 美颜资源加载相关依赖实现
     */
    val webLoadProvider: IWebLoadProvider

    /**
     * AbsFileDownloadProvider implements this with no-op cancel, continuing and pause.
     */
    val fileDownloadProvider: IFileDownloadProvider

    /**
     * AbsHttpRequestProvider adds nothing, so a subclass must implement every request method.
     */
    val httpRequestProvider: IHttpRequestProvider

    val statisticsReportProvider: IStatisticsReportProvider
    /**
     * Among the resource providers, only imageUploadProvider may be null.
     */
    val imageUploadProvider: IImageUploadProvider?
    val imageLoadProvider: IImageLoadProvider

    /**
     * AbsLiveBeautyConfig gives no default, so subclasses must set both style values.
     */
    val bottomDialogAnimationStyle: Int
    val landscapeDialogAnimationStyle: Int

    /**
     * Nullable Boolean, so null is a third state distinct from false. AbsLiveBeautyConfig gives it
     * no default.
     */
    val useLocalUserConfig: Boolean?

    val photoGalleryPickerProvider: IPhotoGalleryPickerProvider?

    // ===========================================
    // 【3】对外暴露的能力辅助字段
    // ===========================================

    @Deprecated("use components")
    val needModules: Array<FuncModule>

}

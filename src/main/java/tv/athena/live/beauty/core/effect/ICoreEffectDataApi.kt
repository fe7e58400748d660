package tv.athena.live.beauty.core.effect

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.api.bean.BeautyRankEffectConfig
import tv.athena.live.beauty.core.api.bean.CameraFocusConfig
import tv.athena.live.beauty.core.api.bean.FocusBlackConfig
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.api.bean.PerfConfig
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.api.bean.StickerConfig
import tv.athena.live.beauty.core.bean.UserConfig
import tv.athena.live.beauty.core.data.BeautyLocalDefaultData
import tv.athena.live.beauty.core.data.ImageContentAuditRepo
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * Contract for loading, caching and applying effect data. The many StateFlows expose the state;
 * the suspend functions may do I/O.
 */
interface ICoreEffectDataApi {
    suspend fun getEffectVersion(): String

    /**
     * 清除本地缓存的特效
     */
    suspend fun clearEffectCache()

    /**
     * 检查是否需要更新特效
     */
    suspend fun checkEffectUpdate(): Boolean

    /**
     * 加载本地特效列表
     */
    suspend fun loadLocalEffectGroups(): List<EffectGroup>

    /**
     * 清除本地缓存的特效
     */
    suspend fun clearLocalEffectCache()

    suspend fun prepareEffectData()

    suspend fun reloadEffectData()

    /**
     * 刷新特效配置
     */
    fun refreshEffects()

    /**
     * 应用用户配置
     */
    suspend fun applyUserConfig(userConfig: UserConfig)

    /**
     * 保存特效状态
     */
    suspend fun saveEffectState()

    /**
     * 获取特效列表
     */
    suspend fun fetchEffectGroups(): List<EffectGroup>

    suspend fun fetchLocalEffectGroups(): List<EffectGroup>

    suspend fun queryEffectGroups(): List<EffectGroup>

    /**
     * 获取服务器下发的特效信息
     */
    suspend fun loadServerEffects(): List<ServerEffect>

    /**
     * 设置本地化储存的数据
     */
    fun setLocalDefaultData(data: tv.athena.live.beauty.core.data.BeautyLocalDefaultData)

    // 上次更新使用的UserConfig
    fun getCurrentUserConfig(): UserConfig?

    suspend fun syncEffectList()

    /**
     * 加载缓存特效列表
     */
    suspend fun loadEffectGroupsCached(): List<EffectGroup>

    suspend fun updateEffectTypes(types: ArrayList<String>)

    suspend fun fetchServerEffects(): List<ServerEffect>

    /**
     * 重置特效状态
     */
    suspend fun resetEffectState()

    /**
     * 从磁盘加载特效列表
     */
    suspend fun loadEffectGroupsFromDisk(): List<EffectGroup>

    /**
     * 检查给定的用户配置是否与当前配置不同。
     *
     * @param userConfig 要检查的用户配置。
     * @return 如果配置不同返回 true，否则返回 false。
     */
    suspend fun checkUserConfigChanged(userConfig: UserConfig): Boolean

    /**
     * 检查用户配置是否被支持
     *
     * @param userConfig 要检查的用户配置。
     */
    fun isUserConfigSupported(userConfig: UserConfig): Boolean

    /**
     * 检查给定的用户配置是否已应用当前的用户配置
     *
     * @param userConfig 要应用的用户配置
     */
    fun isUserConfigApplied(userConfig: UserConfig): Boolean?

    /**
     * 加载带有状态信息的特效配置
     *
     */
    suspend fun loadEffectGroups(): List<EffectGroup>

    suspend fun isUidEffectEnabled(mUid: Long): Boolean

    /**
     * 加载摄像头配置
     */
    suspend fun loadCameraFocusConfig(): CameraFocusConfig

    /**
     * Nullable, so callers must handle null before collecting. The same applies to the two config
     * flows below.
     */
    suspend fun getStickerConfigFlow(): StateFlow<StickerConfig>?

    suspend fun getFocusBlackConfigFlow(): StateFlow<FocusBlackConfig>?
    suspend fun getBeautyRankConfigFlow(): StateFlow<BeautyRankEffectConfig>?

    /**
     * 释放特效资源
     */
    fun releaseEffects()

    /**
     * 销毁特效
     */
    fun destroy()

    /**
     * 更新红点标记
     *
     * @param redPoint 红点
     * @param status 是否显示
     *
     */
    fun updateRedPoint(redPoint: RedPoint, status: Boolean)

    /**
     * 判断红点是否显示
     */
    fun isRedPointShown(redPoint: RedPoint): Boolean

    fun isEnabled(): Boolean

    /**
     * 是否还在下载
     */
    fun isDownloading(): Boolean

    fun isEffectReady(): Boolean

    fun isBeautyDataOfflineMode(): Boolean

    fun isInitialized(): Boolean

    fun isDataLoaded(): Boolean

    fun getEffectDirectory(): String

    /**
     * Returns a non-null source for every EffectDataType.
     */
    fun getEffectDataSource(dataType: EffectDataType): EffectDataSource

    val effectTypeList: List<String>

    val imageContentAuditRepo: ImageContentAuditRepo

    val focusedEffectStateFlow: StateFlow<ServerEffect?>

    val selectedEffectFlow: StateFlow<ServerEffect?>

    val appliedEffectFlow: StateFlow<ServerEffect?>

    val effectGroupsFlow: StateFlow<List<EffectGroup>>

    val cachedEffectGroupsFlow: StateFlow<List<EffectGroup>>

    val localEffectGroupsFlow: StateFlow<List<EffectGroup>>

    val serverEffectGroupsFlow: StateFlow<List<EffectGroup>>

    val downloadedServerEffectsFlow: StateFlow<List<ServerEffect>>

    val pendingEffectsFlow: StateFlow<List<ServerEffect>>

    val serverEffectsFlow: StateFlow<List<ServerEffect>>

    val appliedServerEffectsFlow: StateFlow<List<ServerEffect>>

    val beautyGroupsFlow: StateFlow<List<EffectGroup>>

    val filterGroupsFlow: StateFlow<List<EffectGroup>>

    val stickerGroupsFlow: StateFlow<List<EffectGroup>>

    val makeupGroupsFlow: StateFlow<List<EffectGroup>>

    val noticeGroupsFlow: StateFlow<NoticeGroup>

    val effectSelectedStateFlow: StateFlow<List<ServerEffect>>

    val effectEnabledFlow: StateFlow<Boolean>

    /**
     * Null when no pair is set. Otherwise it holds two effects together.
     */
    val opacityEffectPairFlow: StateFlow<Pair<ServerEffect, ServerEffect>?>

    val morphTypeStateFlow: StateFlow<List<String>>

    val effectTypesFlow: StateFlow<List<String>>

    val greenMattingStateFlow: StateFlow<GreenMattingConfig?>

    val perfStateFlow: StateFlow<PerfConfig>

    val opacityTopicEffectPathFlow: StateFlow<String?>

    /**
     * Kept for existing collectors; new code should read opacityTopicEffectPathFlow.
     */
    @Deprecated("use opacityTopicEffectPathFlow")
    val opacityTopicEffectMessageFlow: StateFlow<String?>

    /**
     * The map is mutable but held in a StateFlow. Changing it in place emits nothing; only
     * assigning a new value notifies collectors.
     */
    val opacityTopicEffectConfigMapFlow: StateFlow<MutableMap<String, String>?>

    @Deprecated("use opacityTopicEffectPathFlow")
    val opacityTopicLoadStatusFlow: StateFlow<String?>

    /**
     * Same as above: only assigning a new map notifies collectors.
     */
    val opacityTopicExtraDataFlow: StateFlow<MutableMap<String, String>?>
    /**
     * 判断特效是否准备就绪 - 是否存在本地化储存的默认特效 非网络加载的
     */
    suspend fun isLocalEffectsReady(): Boolean
}

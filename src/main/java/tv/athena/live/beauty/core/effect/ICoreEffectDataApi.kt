/*
 * Declares the effect data contract in three kinds of call: suspend functions for work such as
 * syncing, unzipping, saving and loading; plain functions for status checks that return at once;
 * and observe or get-flow accessors that return a StateFlow. A caller receives data either as the
 * one-time result of a suspend loader or as the latest value of a StateFlow. A StateFlow always
 * holds a value and gives it to each new collector at once. Most results and flow values are
 * nullable, so a caller must handle null as a separate case from an empty list or false.
 */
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
 * Contract for loading, caching and applying effect data, as CoreDataImpl implements it and the components call it.
 */
interface ICoreEffectDataApi {
    suspend fun clearLocalEffectCache()

    suspend fun syncEffectList()

    suspend fun prepareLocalEffects()

    suspend fun resetEffectState()

    /**
     * This is a suspend call, so a per-uid check must be made from a coroutine, unlike the
     * synchronous isEffectEnabled.
     */
    suspend fun isUidEffectEnabled(uid: Long): Boolean

    fun refreshEffects()

    fun releaseEffects()

    fun isEffectEnabled(): Boolean

    fun isEffectReady(): Boolean

    fun isBeautyDataOfflineMode(): Boolean

    /**
     * The return type is non-null, so an implementation must return a source for every
     * EffectDataType passed in.
     */
    fun getEffectDataSource(dataType: EffectDataType): EffectDataSource

    /**
     * The result may be null, so any version comparison must handle a missing version.
     */
    suspend fun getEffectVersion(): String?

    suspend fun checkUserConfigChanged(userConfig: UserConfig): Boolean

    suspend fun applyUserConfig(userConfig: UserConfig)

    suspend fun checkEffectUpdate(): Boolean

    fun isUserConfigSupported(userConfig: UserConfig): Boolean

    /**
     * The result is Boolean?, giving three outcomes, so a caller must treat null apart from false.
     */
    fun isUserConfigApplied(userConfig: UserConfig): Boolean?

    fun getCurrentUserConfig(): UserConfig?

    fun setLocalDefaultData(data: BeautyLocalDefaultData)

    fun isVenusReady(): Boolean

    fun destroy()

    /**
     * This takes an ArrayList, while getEffectTypes and observeEffectTypes hand back List values.
     */
    suspend fun updateEffectTypes(types: ArrayList<String>)

    fun getEffectTypes(): List<String>

    fun isDownloading(): Boolean

    suspend fun unzipEffects()

    suspend fun saveEffectState()

    fun getEffectDirectory(): String

    /**
     * Every observe accessor below returns a StateFlow, so a collector gets the current value on
     * subscribing. Where the type is nullable, that value can be null.
     */
    fun observeEffectStatus(): StateFlow<String?>

    fun observeSelectedEffectPath(): StateFlow<String?>

    /**
     * The map type is non-null, so the absence of extras is shown as an empty map and never as
     * null.
     */
    fun observeEffectExtras(): StateFlow<Map<String, String>>

    fun observeSelectedServerEffect(): StateFlow<ServerEffect?>

    fun observeServerEffects(): StateFlow<List<ServerEffect>?>

    fun observeCachedEffectGroups(): StateFlow<List<EffectGroup>?>

    fun observeDownloadedEffects(): StateFlow<List<ServerEffect>?>

    fun observePendingEffects(): StateFlow<List<ServerEffect>?>

    fun observeSelectedEffects(): StateFlow<List<ServerEffect>?>

    fun observeServerEffectList(): StateFlow<List<ServerEffect>?>

    fun observeFocusedEffect(): StateFlow<ServerEffect?>

    fun observeCurrentEffect(): StateFlow<ServerEffect?>

    /**
     * Both the pair and each side of it are nullable, so a collector must check all three.
     */
    fun observeEffectPair(): StateFlow<Pair<ServerEffect?, ServerEffect?>?>

    fun observeAllEffectGroups(): StateFlow<List<EffectGroup>?>

    fun observeEffectGroupList(): StateFlow<List<EffectGroup>?>

    fun observeBeautyGroups(): StateFlow<List<EffectGroup>?>

    fun observeStickerGroups(): StateFlow<List<EffectGroup>?>

    fun observeFilterGroups(): StateFlow<List<EffectGroup>?>

    fun observeMakeupGroups(): StateFlow<List<EffectGroup>?>

    fun observeEffectGroups(): StateFlow<List<EffectGroup>?>

    /**
     * Boolean? gives a third state besides true and false, which a collector must handle.
     */
    fun observeEffectEnabledFlow(): StateFlow<Boolean?>

    fun observeEffectConfigMap(): StateFlow<Map<String, String>?>

    fun observeEffectTypeNames(): StateFlow<List<String>?>

    fun observeNoticeGroup(): StateFlow<NoticeGroup?>

    fun observeEffectTypes(): StateFlow<List<String>?>

    fun observeGreenMattingConfig(): StateFlow<GreenMattingConfig?>

    /**
     * Unlike the observe accessors, these config flows are obtained through suspend calls, so they
     * can only be requested from a coroutine.
     */
    suspend fun getFocusBlackConfigFlow(): StateFlow<FocusBlackConfig?>

    suspend fun getBeautyRankConfigFlow(): StateFlow<BeautyRankEffectConfig?>

    suspend fun getStickerConfigFlow(): StateFlow<StickerConfig?>

    fun observePerfConfig(): StateFlow<PerfConfig?>

    /**
     * This returns one value, not a flow, so later changes to the config reach the caller only if
     * it calls again.
     */
    suspend fun loadCameraFocusConfig(): CameraFocusConfig?

    fun getImageContentAuditRepo(): ImageContentAuditRepo

    fun updateRedPoint(redPoint: RedPoint, status: Boolean)

    fun isRedPointShown(redPoint: RedPoint): Boolean

    /**
     * These suspend loaders each return a one-time nullable list, so null and an empty list are
     * separate results for the caller.
     */
    suspend fun fetchServerEffects(): List<ServerEffect>?

    suspend fun loadServerEffects(): List<ServerEffect>?

    suspend fun loadLocalEffectGroups(): List<EffectGroup>?

    suspend fun fetchRemoteEffectGroups(): List<EffectGroup>?

    suspend fun loadEffectGroupsFromDisk(): List<EffectGroup>?

    suspend fun loadEffectGroupsCached(): List<EffectGroup>?

    suspend fun fetchLocalEffectGroups(): List<EffectGroup>?

    suspend fun fetchEffectGroups(): List<EffectGroup>?

    suspend fun loadEffectGroups(): List<EffectGroup>?

    fun observeEffectMessage(): StateFlow<String?>

    suspend fun hasLocalEffects(): Boolean

    suspend fun clearEffectCache()
}

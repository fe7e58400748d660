/*
 * Declares the effect configuration API that the beauty module reads effect data through. Callers
 * observe state as read-only StateFlows: category lists of EffectGroup, lists of ServerEffect, a
 * notice group, a default and whole-body effect pair, and a string map, each of which may hold
 * null. Suspend methods fetch, load, sync, download, save and clear that data. Plain methods
 * handle effect types, readiness and red point status.
 */
package tv.athena.live.beauty.core.data.inter

import java.util.ArrayList
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.NoticeGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect

/**
 * Every getter here returns a StateFlow, so callers can read and collect values but never set
 * them; any change has to come from the implementation.
 */
interface IOvoConfigApi {

    /**
     * Suspends, unlike initEffects and releaseEffects, so it can only be called from a coroutine.
     */
    suspend fun resetEffectState()

    /**
     * A plain, non-suspending call; releaseEffects below has the same shape.
     */
    fun initEffects()

    fun releaseEffects()

    /**
     * 预拉取特效列表
     */
    suspend fun prefetchEffectGroups()

    /**
     * 获取特效列表
     */
    fun getEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * Skin category flow; as with the other category getters, a null value and an empty list are
     * distinct states for a collector.
     */
    fun getSkinEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取贴纸特效列表
     */
    fun getStickEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    fun getSpecialEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取人体特效列表
     */
    fun getBodyEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取滤镜效果列表
     */
    fun getFilterEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取脸型特效列表
     */
    fun getFaceEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取用户配置特效列表
     */
    fun getUserEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取缓存特效列表
     */
    fun getCachedEffectFlow(): StateFlow<List<ServerEffect>?>

    /**
     * Uses the same ServerEffect element type as the cached, downloaded and server lists, so one
     * effect object can be held in several of these flows.
     */
    fun getSelectedEffectFlow(): StateFlow<List<ServerEffect>?>

    /**
     * 获取下载的特效列表
     */
    fun getDownloadedEffectFlow(): StateFlow<List<ServerEffect>?>

    fun getServerEffectFlow(): StateFlow<List<ServerEffect>?>

    /**
     * Null until a default and a new whole-body effect are known; either side may be missing.
     */
    fun getEffectPairFlow(): StateFlow<Pair<ServerEffect?, ServerEffect?>?>

    /**
     * Suspends and returns nothing, so any updated face data can reach callers only through state
     * this interface exposes, such as the flows above.
     */
    suspend fun updateFaceEffects()

    /**
     * Null until a notice refresh has returned one.
     */
    fun getNoticeGroupFlow(): StateFlow<NoticeGroup?>

    /**
     * 加载默认特效
     */
    suspend fun loadDefaultEffects()

    /**
     * 获取特效类型
     */
    fun getEffectTypes(): List<String>

    /**
     * 是否初始化
     */
    fun isReady(): Boolean

    /**
     * 更新特效类型
     */
    fun updateEffectTypes(types: ArrayList<String>)

    /**
     * 拉取特效配置
     */
    suspend fun fetchEffectGroups(): List<EffectGroup>?

    /**
     * 拉取服务端特效配置
     */
    suspend fun fetchServerEffectList(): List<ServerEffect>?

    suspend fun loadServerEffectList(): List<ServerEffect>?


    /**
     * 拉取本地下载特效配置
     */
    suspend fun fetchLocalEffectGroups(): List<EffectGroup>?

    /**
     * 拉取特效列表
     */
    suspend fun fetchEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * Has the same signature as fetchEffectGroupFlow: it suspends, then returns a StateFlow whose
     * value may still be null at that point.
     */
    suspend fun loadEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 保存特效数据
     */
    suspend fun saveEffectCache()


    /**
     * 获取新增特效
     */
    fun getNewEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取热门特效
     */
    fun getHotEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 获取推荐特效
     */
    fun getRecommendEffectGroupFlow(): StateFlow<List<EffectGroup>?>

    /**
     * 刷新通知列表
     */
    suspend fun refreshNotice()

    /**
     * 拉取远程配置
     */
    suspend fun reloadServerConfig()

    /**
     * 设置红点状态
     */
    fun setRedPointStatus(redPoint: RedPoint, status: Boolean)

    /**
     * 读取红点状态
     */
    fun hasRedPoint(redPoint: RedPoint): Boolean

    /**
     * 同步红点
     */
    suspend fun syncRedPoints()

    /**
     * A nullable map of strings to strings; null and an empty map are different states for
     * collectors.
     */
    fun getMd5MapFlow(): StateFlow<Map<String, String>?>

    /**
     * The return type is non-null, so a caller gets an EffectDataSource for any type string, such
     * as SourceCache, SourceServer or UnKnowCache.
     */
    fun getDataSource(type: String): EffectDataSource

    /**
     * 下载特效
     */
    suspend fun downloadServerEffect(effect: ServerEffect)

    /**
     * 同步特效配置
     */
    suspend fun syncEffectGroups()

    /**
     * Suspends like saveEffectCache, so both must run inside a coroutine.
     */
    suspend fun clearEffectCache()


}

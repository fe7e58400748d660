/*
 * Manages the intelligent face-shaping feature of the beauty component. It holds an
 * IntelligentRepository for state, an optional IntelligentShapeRender, and two StateFlows that
 * track the download of a render effect and of a calculation effect. From construction onward it
 * collects the repository's intelligent effect, so the renderer is redrawn or torn down whenever
 * that value changes. ensureIntelligentPrepare downloads the effect pair at the same time and
 * suspends until the shared job ends. intelligentGuideHandle checks channel config, live state and
 * eligibility, then runs that download while showing a new-user guide dialog. release cancels the
 * job and clears download state, while destroy resets the repository and frees the renderer's
 * effects.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.app.Activity
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.checkDataSourceServer
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.cache.EffectCacheType
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.EffectDownloadState
import tv.athena.live.beauty.ui.business.effect.render.IntelligentShapeRender
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.downloadEffect

/**
 * @Description: 美颜高级功能管理
 */
class IntelligentManage(
    private val userScope: CoroutineScope,
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel,
) {

    companion object {
        private const val TAG = "IntelligentManage"
    }

    /**
     * Custom getters re-read commonService, effectDataApi and beautyConfig from componentContext
     * on every access instead of caching them.
     */
    private val commonService
        get() = componentContext.getCommonService()

    private val effectDataApi
        get() = componentContext.coreEffectDataApi

    private val beautyConfig
        get() = componentContext.getLiveBeautyConfig()

    // 智能状态容器
    internal val repository = IntelligentRepository(userScope)

    // 渲染器
    internal val shapeRender = if (beautyConfig.renderEffectEnable) {
        // The renderer is chosen once, at construction, from renderEffectEnable. When it is null,
        // every shapeRender?. call in this class does nothing.
        IntelligentShapeRender(
            userScope,
            componentViewModel.videoEffectApi,
            componentContext.getCommonService()
        )
    } else {
        null
    }

    // 绘制特效下载状态
    private val renderEffectStateStateFlow = MutableStateFlow<EffectDownloadState?>(null)

    // 算法特效下载状态
    private val calculateEffectStateStateFlow = MutableStateFlow<EffectDownloadState?>(null)

    // 智能状态容器
    fun getRepository() = repository

    // 渲染器
    fun getShapeRender() = shapeRender

    // 算法特效下载状态
    fun getCalculateEffectState(): StateFlow<EffectDownloadState?> {
        // Hands out the mutable flow typed as a read-only StateFlow, so only this class sets
        // download states.
        return calculateEffectStateStateFlow
    }

    // 绘制特效下载状态
    fun getRenderEffectState(): StateFlow<EffectDownloadState?> {
        return renderEffectStateStateFlow
    }

    /**
     * Runs as soon as the object is built, before any other method can be called, so the renderer
     * follows every effect the repository emits from the start.
     */
    init {
        LogWrapper.info(TAG, "new IntelligentManage:$this")
        // This collector lives as long as userScope. A null effect destroys the drawn effect, and
        // any other value is redrawn through the renderer.
        userScope.launch {
            // 当算法特效发生变化时，用于更新渲染器
            repository.getIntelligentEffect().collect {
                LogWrapper.info(TAG, "[init] currentIntelligentCalculateEffect:$it")
                if (it != null) {
                    // 算法更新，绘制更新
                    shapeRender?.renderIntelligentCalculateEffect(it)
                } else {
                    // 算法为空，绘制销毁
                    shapeRender?.destroyEffect()
                }
            }
        }
    }

    /**
     * YY 模式下取新美颜状态，其他模式为 true
     */
    private fun isFlatShape(): Boolean {
        // In YY mode the result is the current value of newBeautyStateFlow. In every other mode it
        // is true, so that guide condition passes.
        return if (beautyConfig.beautyMode == BeautyMode.YY) {
            componentViewModel.newBeautyStateFlow.value
        } else true
    }

    /**
     * 判断智能美型资源是否来自服务端
     */
    private fun hasIntelligentSource(): Boolean {
        // The YY mode checks NewBeautySimpleFaceEffect, and every other mode checks
        // SimpleFaceEffect.
        return if (beautyConfig.beautyMode == BeautyMode.YY) {
            checkDataSourceServer(effectDataApi, EffectDataType.NewBeautySimpleFaceEffect)
        } else {
            checkDataSourceServer(effectDataApi, EffectDataType.SimpleFaceEffect)
        }
    }

    /**
     * 销毁
     */
    fun destroy() {
        LogWrapper.info(TAG, "[destroy]")
        // Resets repository state first, then destroys the drawn effect, then releases the
        // renderer's effects.
        repository.reset()
        // 智能美型销毁
        shapeRender?.destroyEffect()
        shapeRender?.releaseEffects()
    }

    /**
     * 防重job
     */
    private var prepareJob: Job? = null

    /**
     * 确保下载智能美型
     */
    suspend fun ensureIntelligentPrepare() {
        LogWrapper.info(TAG, "[ensureIntelligentPrepare] start")
        // Nothing is downloaded while a live repository exists. The call returns at once.
        if (componentContext.currentLiveRepository() != null) {
            LogWrapper.info(TAG, "[ensureIntelligentPrepare] isLiving, ignore!")
            return
        }
        // 如果智能美型正在下载，则忽略
        if (prepareJob?.isActive == true) {
            LogWrapper.info(TAG, "[ensureIntelligentPrepare] intelligent is downloading, ignore!")
            return
        }
        prepareJob = userScope.launch {
            LogWrapper.info(TAG, "[ensureIntelligentPrepare] start download")
            // If the effect pair has no value yet, both parts are null. Then neither download
            // starts and the job ends almost at once.
            val (renderEffect, calculateEffect) = effectDataApi.observeEffectPair().value ?: Pair(
                null,
                null
            )

            // 下载绘制特效
            val renderEffectJob = if (renderEffect != null && renderEffectStateStateFlow.value !is EffectDownloadState.Success) {
                renderEffectStateStateFlow.value = EffectDownloadState.Downloading
                LogWrapper.info(TAG, "[ensureIntelligentPrepare] download renderEffect")
                async {
                    val path = renderEffect.downloadEffect(
                        effectCacheType = EffectCacheType.Shape,
                        fileDownloadProvider = componentContext.getLiveBeautyConfig().fileDownloadProvider
                    )
                    // A null or empty path becomes Failure. Any other path becomes Success
                    // carrying that path.
                    renderEffectStateStateFlow.value = if (path.isNullOrEmpty()) EffectDownloadState.Failure else EffectDownloadState.Success(
                        path
                    )
                    return@async path
                }
            } else null

            // 下载算法特效
            val calculateEffectJob = if (calculateEffect != null && calculateEffectStateStateFlow.value !is EffectDownloadState.Success) {
                calculateEffectStateStateFlow.value = EffectDownloadState.Downloading
                LogWrapper.info(TAG, "[ensureIntelligentPrepare] download calculateEffect")
                async {
                    val path = calculateEffect.downloadEffect(
                        effectCacheType = EffectCacheType.Shape,
                        fileDownloadProvider = componentContext.getLiveBeautyConfig().fileDownloadProvider
                    )
                    calculateEffectStateStateFlow.value = if (path.isNullOrEmpty()) EffectDownloadState.Failure else EffectDownloadState.Success(
                        path
                    )
                    return@async path
                }
            } else null

            // 等待下载完成
            renderEffectJob?.await()
            calculateEffectJob?.await()
        }
        // 等待完成，清理
        prepareJob?.join()
        prepareJob = null
        LogWrapper.info(TAG, "[ensureIntelligentPrepare] end")
    }

    /**
     * 智能裸妆新用户引导处理
     */
    fun intelligentGuideHandle() {
        // The disable and live checks run here, and again in showIntelligentGuide, because the
        // dialog may appear much later, after waiting for the business guide or for the resumed
        // state.
        userScope.launch {
            if (commonService.getCommonDataService().channelConfig.disableIntelligentShape == 1) {
                LogWrapper.info(TAG, "[intelligentGuideHandle] intelligent is disable, ignore!")
                return@launch
            }
            if (componentContext.currentLiveRepository() != null) {
                LogWrapper.info(TAG, "[intelligentGuideHandle] is living, ignore!")
                return@launch
            }
            val isCanShowIntelligentGuide = isCanShowIntelligentGuide()
            LogWrapper.info(TAG, "[intelligentGuideHandle] isCanShowIntelligentGuide:$isCanShowIntelligentGuide")
            if (isCanShowIntelligentGuide) {
                // 确保特效下载
                async {
                    ensureIntelligentPrepare()
                }
                // 显示新手弹窗
                async {
                    // 全局设置
                    val intelligentGuideNeedAwaitBiz = commonService.getCommonDataService().channelConfig.intelligentGuideNeedAwaitBiz == 1
                    LogWrapper.info(TAG, "[intelligentGuideHandle] intelligentGuideNeedAwaitBiz:$intelligentGuideNeedAwaitBiz")
                    if (intelligentGuideNeedAwaitBiz) {
                        // 等待业务方引导结束
                        val bizNewGuideFinishState =
                            componentViewModel.getBizNewGuideFinished().first {
                                it
                            }
                        LogWrapper.info(
                            TAG, "[intelligentGuideHandle]" + " bizNewGuideFinishState:" + bizNewGuideFinishState
                        )
                    }
                    // Fragment and dialog work is done on the main thread.
                    withContext(Dispatchers.Main) {
                        LogWrapper.info(
                            TAG,
                            "[intelligentGuideHandle], guideFragmentManager@" + "${componentViewModel.getBizFragmentManager()?.hashCode()}" + ", guideLifecycleScope@" + "${componentViewModel.getLifecycleScope()?.hashCode()}"
                        )
                        // 优先使用业务方提供的 FragmentManager 与生命周期，否则使用预览页的 FragmentManager
                        KT.safeLet(
                            componentViewModel.getBizFragmentManager(), componentViewModel.getLifecycleScope()
                        ) { guideFragmentManager, guideLifecycleScope ->
                            try {
                                // The guide is shown only once the business lifecycle reaches
                                // resumed. The business FragmentManager and scope are then set to
                                // null, so a later guide falls back to the preview FragmentManager
                                // unless new ones are provided.
                                guideLifecycleScope.launchWhenResumed {
                                    showIntelligentGuide(guideFragmentManager)
                                    componentViewModel.setBizFragmentManager(null)
                                    componentViewModel.setLifecycleScope(null)
                                }
                            } catch (e: Exception) {
                                LogWrapper.error(TAG, "showNewUserGuide error", e)
                            }
                        } ?: componentViewModel.getPreviewFragmentManager()?.let { guideFragmentManager ->
                            showIntelligentGuide(guideFragmentManager)
                        }
                    }
                }
            }
        }
    }

    /**
     * 判断是否能展示智能裸妆新用户引导
     */
    fun isCanShowIntelligentGuide(): Boolean {
        // All six checks must hold. For example, a new user in YY mode with newBeautyStateFlow
        // false gets no guide, even when the effect pair exists and comes from the server.
        val isFlatShape = isFlatShape()
        val isServerUserConfig = effectDataApi.isEffectEnabled()
        val isNewUser = effectDataApi.getCurrentUserConfig()?.isNewUser() == true
        val hasIntelligent = effectDataApi.observeEffectPair().value != null
        val isIntelligentSourceServer = hasIntelligentSource()
        val isShowIntelligentGuide = beautyConfig.showIntelligentGuide
        LogWrapper.info(
            TAG,
            "[isCanShowIntelligentGuide] isFlatShape:${isFlatShape}, isServerUserConfig:${isServerUserConfig}, isNewUser:${isNewUser}, hasIntelligent:${hasIntelligent}, isIntelligentSourceServer:${isIntelligentSourceServer} isShowIntelligentGuide: ${isShowIntelligentGuide}"
        )
        return isFlatShape && isServerUserConfig && isNewUser && hasIntelligent && isIntelligentSourceServer && isShowIntelligentGuide
    }

    /**
     * 展示智能裸妆新用户引导
     */
    private fun showIntelligentGuide(fragmentManager: FragmentManager) {
        // Repeats the disable check at display time, in case channel config changed while the
        // guide was waiting.
        if (commonService.getCommonDataService().channelConfig.disableIntelligentShape == 1) {
            LogWrapper.info(TAG, "[intelligentGuideHandle] intelligent is disable, ignore!")
            return
        }
        if (componentContext.currentLiveRepository() != null) {
            LogWrapper.info(TAG, "[showNewUserGuide] is living, ignore!")
            return
        }
        LogWrapper.info(TAG, "[showNewUserGuide] show now")
        // Creates a new dialog on each call and shows it under the tag
        // "IntelligentGuideDialogFragment".
        IntelligentGuideDialogFragment(
            componentContext = componentContext,
            componentViewModel = componentViewModel
        ).show(
            fragmentManager, "IntelligentGuideDialogFragment"
        )
    }

    /**
     * 一键原图回调
     */
    fun onOneClickOriginalImage(isTouching: Boolean) {
        // The one touch state is passed to the intelligent shape renderer, the beauty effect
        // renderer and the part-light renderer. The last two come from the view model and may be
        // null.
        LogWrapper.info(TAG, "[oneClickOriginalImage] isTouching:$isTouching")
        // 单独处理透传自身的一键原图事件
        shapeRender?.holdOnRender(isTouching)
        componentViewModel.getBeautyEffectRender()?.holdOnRender(isTouching)
        componentViewModel.getPartLightEffectRender()?.setHoldOn(isTouching)
    }

    /**
     * 退场，需要销毁，把状态归零
     */
    fun release() {
        // Cancelling also ends a caller suspended in ensureIntelligentPrepare's join. Both states
        // return to null, so the next prepare downloads both effects again.
        prepareJob?.cancel()
        prepareJob = null
        renderEffectStateStateFlow.value = null
        calculateEffectStateStateFlow.value = null
    }

    /**
     * 恢复最后一次屏幕方向
     */
    fun restoreLastScreenOrientation(activity: Activity?) {
        // The saved orientation is applied only when it differs from the activity's current one.
        val lastScreenOrientation = repository.getLastScreenOrientation()
        LogWrapper.info(
            TAG,
            "[restoreLastScreenOrientation] lastScreenOrientation=$lastScreenOrientation, cur orientation=${activity?.requestedOrientation}"
        )
        lastScreenOrientation?.let {
            if (activity?.requestedOrientation != it) {
                activity?.let { activity ->
                    activity.requestedOrientation = it
                }
            }
        }
        // The saved orientation is cleared every time, even when the activity is null or nothing
        // was saved.
        repository.setLastScreenOrientation(null)
    }

    /**
     * 发送智能美型信息给渲染器
     */
    fun sendIntelligentInfoToOf() {
        LogWrapper.info(TAG, "[sendIntelligentInfoToOf]")
        // Sends a snapshot of the current repository value. Later changes are not forwarded until
        // this is called again.
        val intelligentInfo = repository.getIntelligentInfo().value
        shapeRender?.setIntelligentInfo(intelligentInfo)
    }
}

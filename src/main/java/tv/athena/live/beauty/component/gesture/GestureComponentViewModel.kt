/*
 * Connects gesture effect data to rendering and statistics for a live beauty component. On attach,
 * it creates the reporter and video-effect handle, then opens a per-user coroutine scope holding a
 * GestureEffectRepository (published via gestureRepoFlow) and, when rendering is enabled, a
 * GestureEffectRender fed from the repository's gesture list. Collectors on the component scope
 * react to orientation changes, live stage changes and return-to-preview after stopping, the
 * latter two reporting the current gesture list. A user change tears down and rebuilds the user
 * scope and renderer. initBeautyComponents must run before initUserScope, because the repository
 * and renderer read statisticsReport and videoEffectApi.
 */
package tv.athena.live.beauty.component.gesture

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.component.gesture.cache.GestureOvoEffectCacheMappingManage
import tv.athena.live.beauty.component.gesture.panel.GesturePanelDialogCache
import tv.athena.live.beauty.component.gesture.statistics.GestureStatisticsReport
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.ui.business.effect.kind.GestureEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.GestureEffectRender
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.cameraService
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.mutableEventFlow
import tv.athena.live.beauty.component.common.videoEffectService
import tv.athena.live.beauty.core.scope

/**
 * 手势模块
 */
class GestureComponentViewModel : BaseComponentViewModel<GestureComponent>() {

    /**
     * Non-null only while a user scope is live and renderEffectEnable was true when it was built,
     * so every use goes through ?.
     */
    private var gestureEffectRender: GestureEffectRender? = null

    internal var statisticsReport: GestureStatisticsReport? = null

    private lateinit var videoEffectApi: IVideoEffectService

    /**
     * Replaced with a fresh repository each time initUserScope runs; null until the first attach.
     */
    internal val gestureRepoFlow = MutableStateFlow<GestureEffectRepository?>(null)

    /**
     * Lazily built once and kept across user changes; only its uid is switched in onUserChange.
     */
    val gesturePanelDialogCache: GesturePanelDialogCache by lazy {
        GesturePanelDialogCache()
    }

    /**
     * Stored so that collectLiveStage can cancel the previous collector instead of collecting
     * twice.
     */
    private var liveStageJob: Job? = null

    private var previewReportJob: Job? = null

    /** 业务相关的协程运行域 */
    private var userScope: CoroutineScope? = null
    /**
     * Logs failures from userScope coroutines; with the SupervisorJob, one failing child does not
     * cancel its siblings.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogWrapper.error(TAG, "coroutine error", throwable)
    }

    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        LogWrapper.info(TAG, "onUserChange: beforeUid=${beforeUid}, afterUid=${afterUid}, hashCode=${hashCode()}")
        // 登陆的uid 变化, 重新create
        releaseUserScope()
        // Rebuilds only when a component is attached. The force-recover collector is relaunched
        // because it lived in the cancelled user scope.
        component?.apply {
            initUserScope(this)
            collectForceRecoverConfig()
        }
        // Runs even when no component is attached.
        gesturePanelDialogCache.setUid(afterUid)
    }

    /**
     * 后台或者停播后，上报一次直播状态(进入后台和停播后再次进入上报)
     */
    private fun collectStopLivePreviewAgainReport() {
        previewReportJob?.cancel()
        component?.componentContext?.run {
            previewReportJob = scope.launch {
                var lastPreviewing = false
                // combine emits on every change of either flow, pairing the latest live repository
                // state with the latest preview flag.
                combine(
                    commonService.getSDKLifecycleService().liveRepositoryState,
                    commonService.cameraService.previewState
                ) { liveRepository, previewing ->
                    liveRepository to previewing
                }.collect { pair ->
                    val liveRepository = pair.first
                    val previewing = pair.second
                    // Reports only when preview turns on while no live repository exists. For
                    // example (null,false)→(null,true) reports once, while a repeated (null,true)
                    // does not, since lastPreviewing is already true.
                    val result = liveRepository == null && previewing && !lastPreviewing
                    LogWrapper.info(TAG, "collectStopLivePreviewAgainReport: $result")
                    if (result) {
                        reportGestureList(true, false)
                    }
                    lastPreviewing = previewing
                }
            }
        }
    }

    private fun collectLiveStage() {
        liveStageJob?.cancel()
        component?.apply {
            val flow = componentContext.commonService.liveStatusService.liveStageFlow
            liveStageJob =
                componentContext.scope.launch {
                    flow.collect { liveStage ->
                        LogWrapper.info(TAG, "collectLiveStateReport: liveStage:$liveStage")
                        // Null stages are skipped. OnAir reports onLive=true, any other stage
                        // reports false, and forceLiving is always true here.
                        if (liveStage != null) {
                            val isOnAir = liveStage is EntShowLiveStage.OnAir
                            reportGestureList(isOnAir, true)
                        }
                    }
                }
        }
    }

    /**
     * 上报当前的手势动效列表
     */
    private fun reportGestureList(onLive: Boolean, forceLiving: Boolean) {
        // Does nothing when there is no repository, its list is null or no reporter is set.
        val gestureList = gestureRepoFlow.value?.gestureEffects?.value
        if (gestureList != null) {
            statisticsReport?.reportGestureEffects(gestureList, onLive, forceLiving)
        }
    }

    private fun collectOrientationChanged() {
        component?.apply {
            val flow = componentContext.commonService.liveStatusService.isLandscapeFlow
            // This job is not kept in a field, so only cancellation of the component scope stops
            // it.
            componentContext.scope.launch {
                flow.collect { isScreenLandScape ->
                    LogWrapper.info(TAG, "collectOrientationChanged: isScreenLandScape:$isScreenLandScape")
                    if (isScreenLandScape != null) {
                        // Scroll state is cleared on each non-null orientation value before the
                        // renderer adapts.
                        gesturePanelDialogCache.clearScrollState()
                        gestureEffectRender?.onOrientationChanged(isScreenLandScape)
                    }
                }
            }
        }
    }

    private fun initBeautyComponents(component: GestureComponent) {
        // The instance is not kept; whatever it sets up happens in its constructor.
        GestureOvoEffectCacheMappingManage(component.componentContext)
        videoEffectApi = component.componentContext.commonService.videoEffectService
        statisticsReport = GestureStatisticsReport(component.componentContext)

        LogWrapper.info(TAG, "createBeautyLifecycleHandle, hashCode=${hashCode()}")

    }

    /**
     * 初始化当前用户相关的协程运行域
     */
    private fun initUserScope(component: GestureComponent) {
        // The new SupervisorJob replaces the parent's Job element in the combined context, so this
        // scope is not a child of the component scope and must be cancelled through
        // releaseUserScope. Work runs on Dispatchers.Default.
        userScope = CoroutineScope(
            component.componentContext.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler
        )
        LogWrapper.info(TAG, "createUserLifecycleHandle, hashCode=${hashCode()}")
        // Each new user scope gets its own repository and render collector.
        createEffectRepository(component)
    }

    /**
     * 释放当前用户相关的协程运行域
     */
    private fun releaseUserScope() {
        LogWrapper.info(TAG, "[onUserDestroy], hashCode=${hashCode()}")
        // The renderer is destroyed and nulled before the scope is cancelled, so a late emission
        // in the collector hits a null renderer and does nothing.
        gestureEffectRender?.destroyEffect()
        gestureEffectRender = null
        userScope?.cancel()
        userScope = null
    }

    private fun createEffectRepository(component: GestureComponent) {
        // Falls back to uid 0 when no user is logged in.
        val uid =
            component.componentContext.commonService.loginService.loginedUserFlow.value?.uid ?: 0L
        LogWrapper.info(TAG, "createEffectManage: uid=$uid, hashCode=${hashCode()}")
        userScope?.also { ucs ->
            val repository =
                GestureEffectRepository(ucs, uid, statisticsReport, component.componentContext)
            gestureRepoFlow.value = repository
            collectGestureRender(ucs, repository)
        }
    }

    private fun collectGestureRender(ucs: CoroutineScope, gestureRepository: GestureEffectRepository) {
        // The block runs only when both component and videoEffectApi are non-null, otherwise the
        // warning branch runs. Reading the lateinit videoEffectApi requires initBeautyComponents
        // to have run.
        KT.safeLet(component, videoEffectApi) { component, videoEffectApi ->
            val enable = component.componentContext.liveBeautyConfig.renderEffectEnable
            LogWrapper.info(TAG, "collectGestureRender: enable:$enable")
            if (enable) {
                gestureEffectRender = GestureEffectRender(videoEffectApi, component.componentContext.coreEffectDataApi)
                ucs.launch {
                    gestureRepository.gestureEffects.collect { curGestureEffectList ->
                        LogWrapper.info(
                            TAG,
                            "collectGestureRender: mGestureEffectRender = ${gestureEffectRender}" +
                                    " , curGestureEffectList=$curGestureEffectList"
                        )
                        // A null list destroys the effect but keeps the renderer, so a later
                        // non-null list updates the same instance.
                        if (curGestureEffectList != null) {
                            gestureEffectRender?.updateGestures(curGestureEffectList)
                        } else {
                            gestureEffectRender?.destroyEffect()
                        }
                    }
                }
            }
        } ?: let {
            LogWrapper.warn(TAG, "collectGestureRender: ignore, $component, $videoEffectApi")
        }
    }

    /**
     * 接受强制刷新本地配置文件
     */
    private fun collectForceRecoverConfig() {
        // Runs in the user scope, so it stops on user change or detach and is relaunched by
        // onUserChange.
        userScope?.launch {
            component?.componentContext?.commonService?.mutableEventFlow?.collect { forceRecoverLocalConfig ->
                if (forceRecoverLocalConfig == true) {
                    val hashCode = this@GestureComponentViewModel.hashCode()
                    LogWrapper.info(TAG, "collectForceRecoverLocalConfig: forceRecoverLocalConfig:$forceRecoverLocalConfig, hashCode=${hashCode}")
                    // The repository reloads from the local file first, then prepares effects
                    // using the current block state.
                    gestureRepoFlow.value?.recoverFromLocalFile()
                    // 加载辅助动效的特殊处理
                    gestureRepoFlow.value?.prepareEffect(isMagicGestureBlocked())
                }
            }
        }
    }

    override suspend fun initDataComponent() {
        super.initDataComponent()
        LogWrapper.info(TAG, "initDataComponentHandle, hashCode=${hashCode()}")
        // Does nothing if the repository has not been created yet.
        gestureRepoFlow.value?.prepareEffect(isMagicGestureBlocked())
    }

    override fun attachComponent(component: GestureComponent) {
        super.attachComponent(component)
        LogWrapper.info(TAG, "onCreate, hashCode=${hashCode()}")
        // Order matters: the reporter and effect service must exist before initUserScope builds
        // the repository and renderer, and initUserScope must run before
        // collectForceRecoverConfig, which launches in userScope.
        initBeautyComponents(component)
        initUserScope(component)
        collectOrientationChanged()
        collectLiveStage()
        collectStopLivePreviewAgainReport()
        collectForceRecoverConfig()
    }

    override fun detachComponent() {
        super.detachComponent()
        LogWrapper.info(TAG, "onDestroy, hashCode=${hashCode()}")
        // The orientation, live stage and preview collectors run on the component scope and are
        // not cancelled here.
        releaseUserScope()
        gesturePanelDialogCache.clearDialogCache()
        statisticsReport = null
    }

    fun holdOnRender(holdOn: Boolean) {
        LogWrapper.info(
            TAG,
            "[holdOnRender] holdOn:$holdOn, hashCode=${hashCode()}"
        )
        // Does nothing when rendering is disabled or no user scope is active.
        gestureEffectRender?.holdOn(holdOn)
    }

    /**
     * Exposes the repository flow read-only to callers outside the module.
     */
    fun getGestureRepoFlow(): StateFlow<GestureEffectRepository?> {
        return gestureRepoFlow
    }

    /** 辅助动效采取特殊策略,因此需区分布道具:辅助动效 */
    fun isMagicGestureBlocked(): Boolean {
        // Returns true only when the current type-name list contains "gesture". A missing
        // component, API or list yields false.
        val blockTypeList = component?.componentContext?.coreEffectDataApi?.observeEffectTypeNames()?.value// 获取现有黑名单
        LogWrapper.info(TAG, "isMagicGestureInBlackList blackList:$blockTypeList")
        return blockTypeList?.contains("gesture") ?: false
    }

    fun getStatisticsReport(): GestureStatisticsReport? {
        return statisticsReport
    }

    /**
     * The repository already built keeps the reporter it was given at construction; this affects
     * only later reports and repositories.
     */
    fun setStatisticsReport(statisticsReport: GestureStatisticsReport?) {
        this.statisticsReport = statisticsReport
    }

    override fun toString(): String {
        return "GestureComponentViewModel(hashCode=${hashCode()})"
    }


    companion object {
        const val TAG = "GestureComponentViewModel"
    }
}

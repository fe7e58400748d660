/*
 * Holds the sticker feature's per-component state and links it to the shared common service.
 * Attaching creates the helpers. It then creates a per-user coroutine scope, which builds a
 * StickerRenderRepository for the logged-in uid and starts two collectors that copy
 * sticker-position updates into the common service's video-size-and-positions flow. A user change
 * tears that scope down and builds it again. Callers push positions through updateStickerPosition
 * or updateLocalStickerPosition and read the repository and positions back as StateFlows.
 * Detaching releases the user resources and drops the helpers.
 */
package tv.athena.live.beauty.component.sticker

import app.log.LogHelper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import tv.athena.live.beauty.bean.StickerPositionType
import tv.athena.live.beauty.bean.VideoSizeAndStickerPositions
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.component.sticker.cache.StickerOvoEffectCacheMappingManage
import tv.athena.live.beauty.component.sticker.panel.StickerEditLayoutImpl
import tv.athena.live.beauty.component.sticker.panel.StickerPanelDialogCache
import tv.athena.live.beauty.component.sticker.statistics.StickerStatisticsReport
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.stickerPosition
import tv.athena.live.beauty.component.common.videoEffectService
import tv.athena.live.beauty.component.common.videoSizeAndPositions

/**
 * Call attachComponent before any other use. Until then scope, editLayout and statisticsReport are
 * null and the render repository flow holds null.
 */
class StickerComponentViewModel : BaseComponentViewModel<StickerComponent>() {

    companion object {
        const val TAG = "StickerComponentViewModel"
    }

    /**
     * Taken from the common service on attach and cleared on detach. Nothing else in this class
     * reads it.
     */
    private var videoEffectService: IVideoEffectService? = null
    internal var editLayout: StickerEditLayoutImpl? = null
    /**
     * Created on first access and kept for the view model's whole life. Detach clears its dialogs,
     * a user change sets its uid, and each non-null orientation value clears its stored scroll
     * heights.
     */
    val panelDialogCache: StickerPanelDialogCache by lazy { StickerPanelDialogCache() }
    /**
     * A new scope is made for each user. It is null before attach and after release, and the
     * launch calls here are skipped while it is null.
     */
    private var scope: CoroutineScope? = null

    internal var statisticsReport: StickerStatisticsReport? = null
    /**
     * Only stored and read back here. applyHoldOnRender neither reads nor changes it.
     */
    private var holdOn: Boolean = false
        private set

    // 处理渲染的仓库
    private val renderRepositoryFlow: MutableStateFlow<StickerRenderRepository?> =
        MutableStateFlow(null)

    /**
     * Exposed through getScreenLandscapeFlow and never written in this class. It is separate from
     * the live status service's landscape flow that collectOrientationChanged watches.
     */
    internal val screenLandscapeFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    /**
     * Filled by updateStickerPosition. The first collector in updateCommonServiceStickerPosition
     * forwards each non-null value to the common service.
     */
    private val stickerPositionsFlow: MutableStateFlow<VideoSizeAndStickerPositions?> =
        MutableStateFlow(null)

    // 移动本地order
    private val localStickerPositionsFlow: MutableStateFlow<VideoSizeAndStickerPositions?> =
        MutableStateFlow(null)

    /**
     * Logs failures of coroutines launched in the user scope. Because that scope uses a
     * SupervisorJob, one failing collector does not cancel the others.
     */
    private val exceptionHandler =
        CoroutineExceptionHandler { coroutineContext, throwable ->
            LogWrapper.error(TAG, "coroutine error", throwable)
        }

    /**
     * 用户生命周期的存在期间需要处理的（用户生命周期：登陆态、开播态）
     */
    private fun createUserLifecycleHandle(component: StickerComponent) {
        // The new SupervisorJob replaces the component scope's Job in the combined context. This
        // scope is therefore not a child of that Job, so releaseUserResources has to cancel it
        // explicitly. It keeps the component's other context elements but runs on
        // Dispatchers.Default.
        LogWrapper.info(TAG, "createUserLifecycleHandle")

        // 生命周期的作用域
        scope =
            CoroutineScope(
                component.componentContext.scope.coroutineContext +
                        Dispatchers.Default +
                        SupervisorJob() + exceptionHandler
            )

        // The repository is created before the position collectors start, and both use the scope
        // just built.
        createEffectRepo(component)

        updateCommonServiceStickerPosition()
    }

    private fun createEffectRepo(component: StickerComponent) {
        // With no logged-in user the uid falls back to 0.
        val uid = component.componentContext.commonService.loginService.loginedUserFlow.value?.uid ?: 0L
        LogWrapper.info(TAG, "createEffectManage: uid=${uid}")
        KT.runWithScope(scope) {
            val repository =
                StickerRenderRepository(
                    userId = uid,
                    beautyContext = component.componentContext,
                    componentViewModel = component.viewModel as StickerComponentViewModel,
                    scope = this
                )
            // Publishes the repository through renderRepositoryState. A previous repository is
            // overwritten here, not destroyed, so releaseUserResources must run first on a user
            // change.
            renderRepositoryFlow.value = repository
            repository
        }
    }


    private fun updateCommonServiceStickerPosition() {
        LogWrapper.info(TAG, "updateCommonServiceStickerPosition ")
        // Collecting a StateFlow first delivers its current value, so a position set before this
        // scope existed is still forwarded. Null values are skipped.
        scope?.launch {
            stickerPositionsFlow.collect {

                LogWrapper.info(
                    TAG,
                    "updateCommonServiceStickerPosition stickerPositionList scope = ${isActive} , $this collect $it"
                )

                it?.let {

                    // 保留公共服务中已有的主播贴纸位置
                    val selectedPo = (component as? StickerComponent)?.let { component ->
                        component.componentContext?.commonService?.videoSizeAndPositions?.value?.stickerPositions
                            ?.find { it.stickerPositionType == StickerPositionType.CommonAnchorSticker }
                    }

                    selectedPo?.run {
                        // Appends to the incoming object's own list, which changes the value held
                        // by stickerPositionsFlow in place. Example: an incoming list [A, B] and a
                        // common-service list holding anchor sticker C becomes [A, B, C] before it
                        // is emitted.
                        it.stickerPositions.add(this)
                    }

                    // 更新 lastOperator
                    (component as? StickerComponent)?.componentContext?.commonService?.let { commonService ->
                        val lastOperatorName = commonService.stickerPosition?.name
                        LogWrapper.info(
                            TAG,
                            "updateCommonServiceStickerPosition lastOperatorName = $lastOperatorName"
                        )
                        // An entry whose name matches the common service's current sticker
                        // position is marked as last operator, and all flags in the list the
                        // common service currently holds are cleared. Every other entry gets
                        // false. If stickerPosition is null, only entries whose name is null
                        // match.
                        it.stickerPositions.forEach {
                            if (it.name == lastOperatorName) {
                                it.isLastOperator = true
                                commonService.getVideoSizeAndStickerPositions().value?.stickerPositions?.forEach {
                                    it.isLastOperator = false
                                }
                            } else {
                                it.isLastOperator = false
                            }

                        }
                    }

                    // 更新 stickerPositions
                    LogWrapper.info(
                        TAG,
                        "updateCommonServiceStickerPosition tryEmit value = $it"
                    )
                    (component as? StickerComponent)?.componentContext?.commonService?.videoSizeAndPositions?.tryEmit(
                        it
                    )
                }
            }
        }


        scope?.launch {
            // Uses the same last-operator marking but does not add the anchor sticker. Any value
            // is forwarded, including null, such as this flow's initial null.
            localStickerPositionsFlow.collect {
                (component as? StickerComponent)?.componentContext?.commonService?.let { commonService ->
                    val lastOperatorPoname = commonService.stickerPosition?.name
                    LogHelper.logConcatError(
                        "updateCommonServiceStickerPosition localPosition lastOperatorName = ",
                        lastOperatorPoname,
                        TAG
                    )
                    it?.stickerPositions?.forEach {
                        if (it.name == lastOperatorPoname) {
                            it.isLastOperator = true
                            commonService.videoSizeAndPositions.value?.stickerPositions?.forEach {
                                it.isLastOperator = false
                            }
                        } else {
                            it.isLastOperator = false
                        }
                    }
                }

                LogWrapper.info(
                    TAG,
                    "updateCommonServiceStickerPosition localPosition tryEmit value = $it"
                )
                (component as? StickerComponent)?.componentContext?.commonService?.getVideoSizeAndStickerPositions()?.tryEmit(
                    it
                )
            }
        }
    }

    /**
     * Runs in the component context's scope, not the user scope. It starts once per attach and
     * keeps running across user changes.
     */
    private fun collectOrientationChanged() {
        (component as StickerComponent?)?.componentContext?.let { comCtc ->
            comCtc.commonService.liveStatusService.isLandscapeFlow.let { screenLandscapeFlow ->
                comCtc.scope.launch {
                    screenLandscapeFlow.collect {
                        LogWrapper.info(TAG, "[collectOrientationChanged] isScreenLandScape:${it}")
                        // A null landscape state leaves the cached scroll heights alone; true and
                        // false both clear them.
                        it?.let {
                            panelDialogCache.clearScrollHeights()
                        }
                    }
                }
            }
        }
    }

    /**
     * The cache mapping manager is constructed and the result is discarded. The helpers are
     * created before the user scope, and the orientation collector starts last.
     */
    override fun attachComponent(component: StickerComponent) {
        super.attachComponent(component)
        LogWrapper.info(TAG, "onCreate")

        // 重置cache管理器
        StickerOvoEffectCacheMappingManage(component.componentContext)

        //  初始化子模块部分操作（用户生命周期无关，不需要写在 createUserLifecycleHandle）
        initSubComponents(component)

        // 初始化渲染相关(用户生命周期需要 UID)
        createUserLifecycleHandle(component)


        collectOrientationChanged()
    }

    private fun initSubComponents(component: StickerComponent) {
        editLayout = StickerEditLayoutImpl(component.componentContext, component.viewModel as StickerComponentViewModel)
        videoEffectService = component.componentContext.commonService.videoEffectService
        statisticsReport = StickerStatisticsReport(component.componentContext)
    }

    override fun detachComponent() {
        super.detachComponent()
        LogWrapper.info(TAG, "onDestroy")
        // The user scope is cancelled before the helpers are cleared. editLayout is detached
        // before its reference is dropped.
        releaseUserResources()
        videoEffectService = null
        panelDialogCache.clearDialogCache()
        statisticsReport = null

        editLayout?.detachEditLayout()
        editLayout = null
    }

    private fun releaseUserResources() {
        LogWrapper.info(TAG, "[onUserDestroy]")
        // renderRepositoryFlow keeps this destroyed repository as its value until createEffectRepo
        // replaces it, so renderRepositoryState still returns it after detach.
        renderRepositoryFlow.value?.destroy()
        scope?.cancel()
        scope = null
    }

    /**
     * 用户数据变更
     */
    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        LogWrapper.info(TAG, "onUserChange")
        // Releasing first cancels the old collectors, so only the new pair forwards positions to
        // the common service after the rebuild.
        releaseUserResources()
        // 初始化渲染相关(用户生命周期需要 UID)
        (component as StickerComponent?)?.run {
            createUserLifecycleHandle(this)
        }
        // afterUid may be null here and is passed on unchanged.
        panelDialogCache.setUid(afterUid)
    }


    fun getStickerPositionsState(): StateFlow<VideoSizeAndStickerPositions?> = stickerPositionsFlow

    val renderRepositoryState: StateFlow<StickerRenderRepository?> get() = renderRepositoryFlow

    fun setHoldOn(holdOn: Boolean) {
        this.holdOn = holdOn
    }

    fun isHoldOn(): Boolean = holdOn

    /**
     * Does nothing when no repository exists, for example before attach.
     */
    fun applyHoldOnRender(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOnRender] holdOn:", TAG, holdOn)
        renderRepositoryFlow.value?.updateEffectHoldOn(holdOn)
    }

    /**
     * Returns the same editLayout field as getEditLayout.
     */
    fun getEditLayoutImpl() = editLayout

    fun getEditLayout(): StickerEditLayoutImpl? = editLayout

    fun setEditLayout(editLayout: StickerEditLayoutImpl?) {
        this.editLayout = editLayout
    }

    fun updateLocalStickerPosition(it: VideoSizeAndStickerPositions) {
        LogWrapper.info(TAG, "updateLocalStickerPosition $it")
        // StateFlow drops a value equal to the current one. An equal object is therefore never
        // forwarded to the common service again.
        localStickerPositionsFlow.value = it
    }

    fun updateStickerPosition(it: VideoSizeAndStickerPositions) {
        LogWrapper.info(TAG, "updateStickerPosition $it")
        // StateFlow ignores a value equal to the current one. Re-sending the same instance, whose
        // list the collector may already have extended, reaches no collector.
        stickerPositionsFlow.value = it
    }

    fun getScreenLandscapeFlow() = screenLandscapeFlow

    fun getStatisticsReport(): StickerStatisticsReport? {
        return statisticsReport
    }

    fun setStatisticsReport(statisticsReport: StickerStatisticsReport?) {
        this.statisticsReport = statisticsReport
    }
}

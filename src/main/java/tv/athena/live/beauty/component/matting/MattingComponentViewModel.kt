/*
 * Coordinates the matting feature for one component. On attach it builds the caches, the
 * statistics report and the color-pick dialog manager, and starts collectors on the component
 * scope. On data init it creates a per-user coroutine scope, the green-matting and effect
 * repositories, and the renderers that react to the repositories' current-effect flows.
 * Repositories and the background renderer are published through StateFlows, so other code and the
 * suspended updateMattingBgRes can wait for them. attachComponent must run before
 * initDataComponent because renderer constructors read videoEffectApi; a user change or detach
 * tears down the user scope, repositories and renderers.
 */
package tv.athena.live.beauty.component.matting

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.firstOrNull
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.EventParam
import tv.athena.live.beauty.component.common.router.CMD_3000
import tv.athena.live.beauty.component.common.router.RouterInfo
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.component.matting.cache.MattingPanelDialogCache
import tv.athena.live.beauty.component.matting.data.MattingViewPageUpdateInfo
import tv.athena.live.beauty.component.matting.render.MattingBgEffectRender
import tv.athena.live.beauty.component.matting.render.MattingSegmentEffectRender
import tv.athena.live.beauty.component.matting.render.MattingThreeDimenBgEffectRender
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.component.matting.repository.MattingPanelDialogCacheRepository
import tv.athena.live.beauty.component.matting.statistics.MattingStatisticsReport
import tv.athena.live.beauty.component.matting.statistics.reportEffectBySwitch
import tv.athena.live.beauty.component.matting.userconfig.MattingUserConfigHandler
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.view.GreenMattingSettingDialogManager
import tv.athena.live.beauty.ui.matting.view.MattingEffectViewPageDialogFragment
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.findEffectById
import tv.athena.live.beauty.utils.isMattingBgVideoRes
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.component.common.videoEffectService

/**
 * Description: 社交人像总业务视图模型
 */
class MattingComponentViewModel : BaseComponentViewModel<MattingComponent>() {

    /**视频特效服务*/
    private lateinit var videoEffectApi: IVideoEffectService

    /**社交人像仓库-缓存*/
    var cacheRepository: MattingPanelDialogCacheRepository? = null

    /**社交人像面板缓存*/
    var panelDialogCache: MattingPanelDialogCache? = null
    /**
     * Per-user scope created in createUserLifecycleHandle and cancelled and nulled in
     * onUserDestroy. While it is null, every scope?.launch in this class is skipped and that work
     * is dropped.
     */
    private var scope: CoroutineScope? = null
    /**
     * Installed in the user scope so that an exception in a child coroutine is logged instead of
     * propagating; together with the SupervisorJob, sibling collectors keep running.
     */
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogWrapper.error(TAG, "[exceptionHandler] error:$throwable")
    }

    /**仓库就绪状态流*/
    private val greenMattingRepoState = MutableStateFlow<GreenMattingRepository?>(null)

    /**抠像视频仓库-管理*/
    val greenMattingRepoFlow: StateFlow<GreenMattingRepository?> = greenMattingRepoState

    /**社交人像视频仓库-管理*/
    private val effectRepoState = MutableStateFlow<MattingEffectRepository?>(null)

    /**社交人像视频仓库-管理*/
    val mattingEffectRepoFlow: StateFlow<MattingEffectRepository?>
        get() = effectRepoState

    /**用户资料重新加载通知*/
    private val reloadState = MutableSharedFlow<Boolean>()

    /**
     * Backed by a MutableSharedFlow with no replay or buffer, so a reload signal emitted while
     * nobody collects is lost rather than queued.
     */
    val reloadFlow: SharedFlow<Boolean>
        get() = reloadState

    /**社交人像窗口是否显示*/
    private var viewPageShown = false

    /**更新信息*/
    private var viewPageUpdateInfo =
        MutableStateFlow<MattingViewPageUpdateInfo?>(null)

    /**社交人像窗口更新流*/
    val viewPageUpdateFlow: SharedFlow<MattingViewPageUpdateInfo?>
        get() = viewPageUpdateInfo


    /**
     * Job of the live-stage collector, kept so that collectLiveStage can cancel an earlier
     * collector before starting another.
     */
    private var stageJob: Job? = null

    /**
     * Runs on the component scope rather than the user scope, so it survives user changes; it only
     * logs each stage.
     */
    private fun collectLiveStage() {
        stageJob?.cancel()
        val component = this.component ?: return
        val componentContext = component.componentContext ?: return
        val liveStageFlow = componentContext.commonService.liveStatusService.liveStageFlow
        stageJob =
            componentContext.scope.launch {
                liveStageFlow.collect {
                    LogWrapper.info(TAG, "[collectLiveStage] stage=$it")
                }
            }
    }

    /**管理背景效果渲染*/
    private var bgEffectRenderState = MutableStateFlow<MattingBgEffectRender?>(null)

    /**收集社交人像管理效果渲染*/
    private fun collectMattingBgEffectRender(
        userScope: CoroutineScope,
        mattingEffectRepo: MattingEffectRepository,
        greenMattingRepo: GreenMattingRepository
    ) {
        // Publishing the renderer releases any updateMattingBgRes call suspended while waiting for
        // one. The method then starts two user-scope collectors: one forwards each current
        // background resource with stopRender true, and the other hands background effects to
        // MattingBgEffectCollector.
        LogWrapper.info(TAG, "[collectMattingBgEffectRender]")
        //组件状态校验
        val component = this.component ?: return
        component.componentContext ?: return
        //创建背景效果渲染器
        bgEffectRenderState.tryEmit(
            MattingBgEffectRender(userScope, videoEffectApi, this, greenMattingRepo)
        )

        //收集激活背景信息
        userScope.launch {
            mattingEffectRepo.curMattingBgRes.collect {
                updateMattingBgRes(it, true)
            }
        }
        userScope.launch { mattingEffectRepo.curMattingBgEffect.collect(MattingBgEffectCollector(this@MattingComponentViewModel)) }
    }

    /**分割效果渲染*/
    private var segmentRender: MattingSegmentEffectRender? = null
    /**
     * Three-dimensional background renderer, created lazily on the first curThreeDimenBgEffect
     * value, reused afterwards, and cleared only by onUserDestroy.
     */
    private var threeDimenBgRender: MattingThreeDimenBgEffectRender? = null

    /**
     * Internal accessor for the segment renderer; it returns null before createMattingManage runs
     * and after onUserDestroy.
     */
    internal fun getSegmentRenderOf() = segmentRender

    /**收集社交人像分割效果渲染*/
    private fun collectMattingSegmentEffectRender(
        userScope: CoroutineScope,
        mattingEffectRepo: MattingEffectRepository,
        greenMattingRepo: GreenMattingRepository
    ) {
        // Unlike the background renderer, the segment renderer is a plain field with no flow, so
        // nothing can wait for it and readers see null until this assignment.
        LogWrapper.info(TAG, "[collectMattingSegmentEffectRender]")
        //组件状态校验
        val component = this.component ?: return
        component.componentContext ?: return
        //创建分割效果渲染器
        segmentRender =
            MattingSegmentEffectRender(userScope, videoEffectApi, this, greenMattingRepo)
        //收集背景视频信息
        userScope.launch {
            mattingEffectRepo.curMattingSegmentEffect.collect(MattingSegmentEffectCollector(this@MattingComponentViewModel))
        }
    }

    private fun collectMattingBgRes(
        userScope: CoroutineScope,
        mattingEffectRepo: MattingEffectRepository
    ) {
        // Collects the current three-dimensional background effect, not the background resource,
        // and routes each value to updateMattingThreeDimenBgEffectRes.
        LogWrapper.info(TAG, "[collectMattingBgRes]")
        val component = this.component ?: return
        component.componentContext ?: return

        userScope.launch {
            mattingEffectRepo.curThreeDimenBgEffect.collect {
                updateMattingThreeDimenBgEffectRes(userScope, it)
            }
        }
    }

    //是否因覆盖效果暂停渲染
    private var holdOnByCoverEffect = false

    /**
     * Each call adds another collector on the component scope and stores no job, so calling it
     * twice would double every hold update.
     */
    private fun collectHoldFlow() {
        val component = this.component ?: return
        val componentContext = component.componentContext ?: return
        val holdOnFlow = componentContext.commonService.liveStatusService.effectHoldOnFlow
        componentContext.scope.launch {
            holdOnFlow.collect {
                // The comparison with true maps a null value to false, so a null hold state
                // resumes the background and segment renderers.
                holdOnBgEffectRender(it?.holdOn == true)
            }
        }
    }

    /**社交人像-统计*/
    var statisticsReport: MattingStatisticsReport? = null

    /**
     * Created once per user scope in createUserLifecycleHandle and cleared in onUserDestroy; it
     * parses and writes back the user config.
     */
    private var userConfigHandler: MattingUserConfigHandler? = null

    private var stopPreviewJob: Job? = null

    /**
     * Cancels the previous job first, so repeated calls keep a single collector. Each
     * stop-preview-again event is reported with the current background resource, the event's
     * preview flag and false.
     */
    private fun collectStopLivePreviewAgainReport() {
        stopPreviewJob?.cancel()
        val component = this.component ?: return
        val componentContext = component.componentContext ?: return
        stopPreviewJob =
            componentContext.scope.launch {
                componentContext.commonService.liveStatusService.stopLivePreviewAgainFlow.collect {
                    reportEffectBySwitch(statisticsReport, mattingEffectRepoFlow.value?.curMattingBgRes?.value, it.isStartPreview, false)
                }
            }
    }

    /**吸色功能相关的*/
    var greenMattingDialogManager: GreenMattingSettingDialogManager? = null

    /**
     * Assigns the lateinit videoEffectApi that every renderer constructor reads, so this must run
     * before createMattingManage. An existing dialog manager is kept rather than replaced.
     */
    private fun initComponents(component: MattingComponent) {
        videoEffectApi = component.componentContext.commonService.videoEffectService
        cacheRepository = MattingPanelDialogCacheRepository()
        panelDialogCache = MattingPanelDialogCache(cacheRepository)
        statisticsReport = MattingStatisticsReport(
            component.componentContext,
            greenMattingRepoFlow
        )

        //吸色相关初始化
        if (greenMattingDialogManager == null) {
            greenMattingDialogManager = GreenMattingSettingDialogManager()
        }
    }

    private fun createMattingManage(component: MattingComponent) {
        LogWrapper.info(TAG, "[createMattingManage]")
        // Does nothing while the user scope does not exist. The guard on effectRepoState stops a
        // second call from building duplicate repositories and collectors.
        this.scope?.let { userScope ->
            if (effectRepoState.value != null) {
                LogWrapper.info(TAG, "[createMattingManage] already create, ignore!")
                return
            }
            //创建吸色仓库
            val greenMattingRepo =
                GreenMattingRepository(userScope, component.componentContext, this@MattingComponentViewModel)
            // The green repository is published and its state collector started before the effect
            // repository is built, because the effect repository takes it as a constructor
            // argument.
            greenMattingRepoState.tryEmit(greenMattingRepo)
            collectGreenMattingState(userScope, greenMattingRepo)
            //创建社交人像仓库
            val mattingEffectRepo =
                MattingEffectRepository(
                    userScope,
                    component.componentContext,
                    statisticsReport,
                    greenMattingRepo
                )
            // Renderer collectors are wired only after the effect repository is published, so
            // updateMattingBgRes, which reads mattingEffectRepoFlow, already finds it.
            effectRepoState.tryEmit(mattingEffectRepo)
            collectMattingBgEffectRender(userScope, mattingEffectRepo, greenMattingRepo)
            collectMattingSegmentEffectRender(userScope, mattingEffectRepo, greenMattingRepo)
            collectMattingBgRes(userScope, mattingEffectRepo)
        }
    }

    /**收集吸色管理状态*/
    private fun collectGreenMattingState(
        userScope: CoroutineScope,
        greenMattingRepository: GreenMattingRepository
    ) {
        LogWrapper.info(TAG, "[collectGreenMattingState]")
        val component = this.component ?: return
        component.componentContext ?: return
        userScope.launch {
            GreenMattingStateCollector(greenMattingRepository, this@MattingComponentViewModel).collectGreenMattingState()
        }
    }

    private fun createUserLifecycleHandle() {
        val component = this.component
        if (component != null) {
            if (scope == null) {
                // Adding SupervisorJob replaces the component scope's Job in this context. This
                // scope is therefore not a child of the component scope and has to be cancelled
                // explicitly in onUserDestroy; its work runs on Dispatchers.Default.
                scope = CoroutineScope(
                    component.componentContext.scope.coroutineContext
                        .plus(Dispatchers.Default)
                        .plus(SupervisorJob())
                        .plus(exceptionHandler)
                )
            }
            // Called on every invocation, but createMattingManage returns early once the
            // repositories exist.
            createMattingManage(component)
            if (userConfigHandler == null) {
                scope?.let {
                    userConfigHandler = MattingUserConfigHandler(
                        component.componentContext,
                        this,
                        it
                    )
                }
            }
        } else {
            LogWrapper.error(TAG, "[createUserLifecycleHandle] error component null")
        }
    }

    /**处理外部传入参数事件*/
    private val eventHandlers: HashMap<Int, (Event) -> Boolean> = hashMapOf()

    private fun initInjectEventHandler() {
        eventHandlers.run {
            // The handler answers false when the event has no eventParam. Otherwise its answer is
            // whether useEffectEvent found the effect id, which is true even if the launched apply
            // later stops on a mutex check.
            put(CMD_3000) { event ->
                LogWrapper.info(TAG, "[initInjectEventHandler] dispatch event:$event")
                event.eventParam?.let { param ->
                    KT.safeLet(param.params, param.fragmentManager) { _, _ ->
                        useEffectEvent(param) {
                            LogWrapper.info(TAG, "[initInjectEventHandler] useEffectEvent finish, event:$event")
                        } != null
                    }
                } ?: false
            }
        }
    }

    /**
     * Runs after attachComponent. The user scope and repositories are created before
     * parseUserConfig so that the favorites it reads have a repository to land in.
     */
    override suspend fun initDataComponent() {
        super.initDataComponent()
        LogWrapper.info(TAG, "[initDataComponentHandle] component=$component")
        createUserLifecycleHandle()
        parseUserConfig()
        collectLiveStage()
    }

    /**
     * Sets up component-lifetime state, collectors and event handlers; the user-scoped parts wait
     * for initDataComponent.
     */
    override fun attachComponent(component: MattingComponent) {
        super.attachComponent(component)
        LogWrapper.info(TAG, "[onCreate] component:$component")
        initComponents(component)
        collectStopLivePreviewAgainReport()
        collectHoldFlow()
        initInjectEventHandler()
    }

    /**
     * Pauses or resumes all three renderers; a renderer that has not been created yet is skipped.
     */
    fun holdOnAllRenders(holdOn: Boolean) {
        bgEffectRenderState.value?.holdOn = holdOn
        segmentRender?.setHoldOn(holdOn)
        threeDimenBgRender?.holdOn(holdOn)
    }

    /**
     * Cancels the user scope first, so no collector keeps driving renderers while they are
     * destroyed. It then clears both repository flows and destroys and drops every renderer, and
     * readers see null repositories until createMattingManage runs again.
     */
    private fun onUserDestroy() {
        LogWrapper.info(TAG, "[onUserDestroy]")
        this.scope?.cancel()
        this.scope = null
        effectRepoState.tryEmit(null)
        greenMattingRepoState.tryEmit(null)

        bgEffectRenderState.value?.destroyEffect()
        bgEffectRenderState.tryEmit(null)

        segmentRender?.destroyEffect()
        segmentRender = null

        threeDimenBgRender?.destroyEffect()
        threeDimenBgRender = null

        userConfigHandler = null

        //回收吸色Layout
        greenMattingDialogManager?.releaseTakeColorView()
        greenMattingDialogManager = null
    }

    /**
     * The old user's state is dropped and a fresh dialog manager is created, but the scope stays
     * null here, so repositories are rebuilt only when createUserLifecycleHandle runs again from
     * initDataComponent.
     */
    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        LogWrapper.info(TAG, "[onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
        onUserDestroy()
        greenMattingDialogManager = GreenMattingSettingDialogManager()
        cacheRepository?.updateUid(afterUid)
    }

    /**
     * Unlike onUserChange, this creates no new dialog manager, so setTakeColorLayout only logs an
     * error after detach.
     */
    override fun detachComponent() {
        LogWrapper.info(TAG, "[onDestroy]")
        super.detachComponent()
        onUserDestroy()
    }

    /**重置数据*/
    fun reset() {
        // Destroys all three renderers but nulls only the background one; the segment and
        // three-dimensional renderer references stay, as do the user scope and repositories. A
        // later updateMattingBgRes suspends until a background renderer is published again.
        LogWrapper.info(TAG, "[reset]")
        effectRepoState.value?.reset()

        bgEffectRenderState.value?.destroyEffect()
        bgEffectRenderState.tryEmit(null)
        segmentRender?.destroyEffect()
        threeDimenBgRender?.destroyEffect()
    }

    private fun parseMattingConfig(jsonArray: JSONArray) {
        LogWrapper.info(TAG, "[parseMattingConfig] jsonArray size={${jsonArray.length()}}")
        // Replaces the repository's followed background ids with the array's entries; if the
        // effect repository is not published yet, the ids are dropped. For example ["a","b","a"]
        // becomes the set {a, b}, since duplicates collapse.
        effectRepoState.value?.setFollowBgResIds(mutableSetOf<String>().apply {
            (0 until jsonArray.length()).forEach { position ->
                jsonArray.optString(position)?.let {
                    add(it)
                }
            }
        })
    }

    private fun parseUserConfig() {
        // invoked becomes true when the favorites array was parsed or when parsing threw.
        // Otherwise the component-null error below is logged, which also happens when the
        // component exists but the config is empty or lacks the key.
        var invoked = false
        try {
            if (component != null) {
                // An object with no keys is treated like a missing one.
                userConfigJson?.takeIf { it.keys().hasNext() }?.let { userConfigJson ->
                    userConfigJson.let {
                        it.optJSONArray("kFavoriteImgSegResourceConfigKey")
                            ?.let {
                                parseMattingConfig(it)
                                invoked = true
                            }
                    }
                }
            }
        } catch (e: Exception) {
            LogWrapper.error(TAG, "[parseUserConfig] error:", e)
            invoked = true
        }
        if (!invoked) {
            LogWrapper.error(TAG, "[parseUserConfig] error component null")
        }
        // The handler's own parse is launched whatever the outcome above, but only while the user
        // scope exists.
        scope?.launch {
            userConfigHandler?.parseUserConfig()
        }
    }

    /**
     * Chooses the flat JSON object in BDGASSIST mode and the nested one otherwise. Reads and
     * writes both go through this getter, so for a given mode favorites are loaded from and saved
     * to the same object.
     */
    private val userConfigJson: JSONObject?
        get() =
            if (component?.componentContext?.liveBeautyConfig?.beautyMode == BeautyMode.BDGASSIST) {
                component?.componentContext?.commonService?.userConfigService?.yyDataFlatJsonObject
            } else {
                component?.componentContext?.commonService?.userConfigService?.yyDataJsonObject
            }

    /**重新加载用户资料后，用来初始化社交人像*/
    fun afterReloadInitData() {
        // Re-parses the config, then signals reloadFlow collectors on the user scope; without a
        // scope the signal is skipped.
        LogWrapper.info(TAG, "[afterReloadInitData]")
        parseUserConfig()
        scope?.launch {
            reloadState.emit(true)
        }
    }

    private suspend fun updateMattingBgRes(
        mattingEffect: MattingEffect?,
        stopRender: Boolean
    ) {
        LogWrapper.info(
            TAG,
            "[updateMattingBgRes] firstOrNull mattingEffect=$mattingEffect stopRender=$stopRender"
        )
        //等待背景渲染器创建
        bgEffectRenderState.firstOrNull { it != null }
        LogWrapper.info(
            TAG,
            "[updateMattingBgRes] mattingEffect=$mattingEffect mBgEffectRender=${bgEffectRenderState.value}"
        )
        // firstOrNull on a StateFlow never completes by itself, so the wait above lasts until a
        // renderer is non-null. The value is read again here and can already be null if reset or
        // onUserDestroy ran in between.
        bgEffectRenderState.value?.setMattingBgRes(mattingEffect)
        // The repository's background and segment effects are cleared only when the resource is
        // null and stopRender is true. For example, a null curMattingBgRes from the collector,
        // which passes true, clears both, while any non-null resource returns here.
        if (mattingEffect != null || !stopRender) return
        mattingEffectRepoFlow.value?.updateCurMattingBgEffect(null, null)
        mattingEffectRepoFlow.value?.updateCurMattingSegmentEffect(null, null)
    }

    private suspend fun updateMattingThreeDimenBgEffectRes(
        userScope: CoroutineScope,
        mattingEffect: MattingEffect?
    ) {
        // Built with the user scope passed in and then reused, so after reset the same instance
        // renders again. A null effect destroys its effect but keeps the instance.
        if (threeDimenBgRender == null) {
            threeDimenBgRender =
                MattingThreeDimenBgEffectRender(userScope, videoEffectApi, this@MattingComponentViewModel)
        }
        if (mattingEffect != null) {
            threeDimenBgRender?.renderEffect(mattingEffect)
            LogWrapper.info(
                TAG,
                "collect curThreeDimenBgEffect:$mattingEffect and renderEffect"
            )
        } else {
            threeDimenBgRender?.destroyEffect()
            LogWrapper.info(
                TAG,
                "collect curThreeDimenBgEffect:$mattingEffect and destroyEffect"
            )
        }
    }

    /**
     * Writes this component's config first, then asks the user config service to update every
     * component, all on the user scope.
     */
    fun forceUpdateComponentUserConfig() {
        LogWrapper.info(TAG, "[forceUpdateComponentUserConfig]")
        scope?.launch {
            userConfigHandler?.updateComponentUserConfig()
            component?.componentContext?.commonService?.userConfigService?.callAllComponentsUpdateUserConfig()
        }
    }

    override fun updateComponentUserConfig() {
        super.updateComponentUserConfig()
        // The array is built from followBgResIds in their iteration order. With no effect
        // repository it stays empty and an empty array is still written under the key; a null
        // userConfigJson skips the write.
        val jsonArray = JSONArray()
        effectRepoState.value?.apply {
            followBgResIds.forEachIndexed { index, id ->
                jsonArray.put(index, id)
            }
        }
        userConfigJson?.put(
            "kFavoriteImgSegResourceConfigKey",
            jsonArray
        )
        LogWrapper.info(TAG, "updateComponentUserConfig: kFavoriteImgSegResourceConfigKey: jsonArray:$jsonArray")
        userConfigHandler?.updateComponentUserConfig()
    }

    private fun useEffectEvent(eventParam: EventParam?, block: () -> Unit): ServerEffect? {
        // optInt yields 0 when effectId is absent, and effectId is null when eventParam is null;
        // either value is passed on to findEffectById.
        val effectId = eventParam?.params?.optInt("effectId")

        val effectDataApi = this.effectDataApi ?: return null
        // Returns null when the effect data API or its current group list is missing.
        val groups = effectDataApi.observeBeautyGroups()?.value ?: return null

        // Groups are searched in order and the first match wins. The found effect is returned at
        // once, before the launched apply finishes or even starts, and it is returned even when no
        // user scope exists to launch it.
        for (group in groups) {
            val findRes = group.findEffectById(effectId)
            if (findRes != null) {
                LogWrapper.info(TAG, "[useEffectEvent] findRes:$findRes, group.bid:${group.bid}")
                scope?.launch {
                    val mattingEffectRepo = mattingEffectRepoFlow.value
                    // Video background resources are applied as VIDEO_RES and everything else as
                    // IMAGE_RES.
                    val resType = when {
                        findRes.isMattingBgVideoRes() -> MattingResType.VIDEO_RES
                        else -> MattingResType.IMAGE_RES
                    }
                    // When the effect conflicts with a cover effect or a three-dimensional effect,
                    // the coroutine stops here without applying it or calling block, although the
                    // caller has already received the effect.
                    if (mattingEffectRepo?.checkIfMutexWithCoverEffect(findRes) == true) {
                        return@launch
                    }
                    if (mattingEffectRepo?.checkIfMutexWithThreeDimenEffect(findRes) == true) {
                        return@launch
                    }
                    // Stores the group bid for showPanel, which opens on it once and then clears
                    // it.
                    mattingEffectRepo?.setPromotionDialogEffectBid(group.bid)
                    mattingEffectRepo?.setInitEffectItemHeight(true)
                    mattingEffectRepo?.applyMattingResFile(
                        group,
                        findRes,
                        resType
                    )
                    // block runs on the main thread, and only after applyMattingResFile returns.
                    withContext(Dispatchers.Main) {
                        block()
                    }
                }

                return findRes
            }
        }

        return null
    }

    fun handleCurMattingWithCoverEffect(holdOn: Boolean) {
        LogWrapper.info(
            TAG,
            "[handleCurMattingWithCoverEffect] holdOn=$holdOn mHoldOnByCoverEffect=$holdOnByCoverEffect"
        )
        // Only a release that follows this method's own hold resumes the renderers. true pauses
        // all three and sets the flag; false resumes only if the flag is set. For example, true
        // then false resumes, while a lone false does nothing. The flag is separate from
        // collectHoldFlow, which calls holdOnBgEffectRender directly.
        if (holdOn) {
            holdOnAllRenders(true)
            holdOnByCoverEffect = true
        } else {
            if (holdOnByCoverEffect) {
                holdOnAllRenders(false)
                holdOnByCoverEffect = false
            }
        }
    }

    /**
     * 背景渲染器和分割效果渲染器暂停.
     */
    fun holdOnBgEffectRender(holdOn: Boolean) {
        LogWrapper.info(TAG, "[holdOnBgEffectRender] holdOn:$holdOn")
        // The three-dimensional renderer is left untouched, unlike in holdOnAllRenders.
        bgEffectRenderState.value?.holdOn = holdOn
        segmentRender?.setHoldOn(holdOn)
    }

    /**
     * One RouterInfo per registered command, each pointing at IInnerMattingComponentApi; the list
     * is empty until initInjectEventHandler runs in attachComponent.
     */
    override fun getRouterInfoList(): List<RouterInfo>? =
        eventHandlers.map { RouterInfo(it.key, IInnerMattingComponentApi::class.java) }

    override fun handleEvent(event: Event): Boolean {
        LogWrapper.info(TAG, "[dispatchEvent] event:$event")
        val handler = eventHandlers[event.cmd]
        // super.handleEvent runs only when no handler is registered for the command; when a
        // registered handler returns false, that result is returned as is.
        return handler?.invoke(event) ?: super.handleEvent(event)
    }

    fun isMattingInBlackList(): Boolean {
        val blackList = component?.componentContext?.coreEffectDataApi
            ?.observeEffectTypeNames()
            ?.value
        LogWrapper.info(TAG, "isMattingInBlackList blackList:$blackList")
        // True only when the current effect-type-name list contains matting; a missing API or list
        // yields false.
        return  blackList?.contains("matting") == true
    }

    fun setTakeColorLayout(layout: ViewGroup, fragmentManager: FragmentManager) {
        LogWrapper.info(
            TAG,
            "[setTakeColorLayout] layout=$layout fragmentManager:$fragmentManager"
        )
        // The manager is null after detach, and between onUserDestroy and its recreation in
        // onUserChange.
        if (greenMattingDialogManager != null) {
            greenMattingDialogManager?.setTakeColorViewParams(layout, fragmentManager)
        } else {
            LogWrapper.error(TAG, "[setTakeColorLayout] error manager null")
        }
    }

    fun showPanel(params: PanelShowParams, forceGroupBid: String? = null): Boolean {
        LogWrapper.info(TAG, "[showPanel] params:$params, forceGroupBid:$forceGroupBid")
        val context = component?.componentContext
        val promotionDialogEffectBid = mattingEffectRepoFlow.value?.promotionDialogEffectBid

        LogWrapper.info(TAG, "[showPanel] promotionDialogEffectBid:$promotionDialogEffectBid")

        greenMattingDialogManager?.setDialogParams(params, component?.componentContext, this@MattingComponentViewModel)
        // forceGroupBid overrides the stored promotion bid. For example, after useEffectEvent
        // stored group bid X, showPanel with no forceGroupBid opens on X, and a later call with no
        // bid opens with null.
        MattingEffectViewPageDialogFragment(
            params,
            context,
            this,
            params.panelFlag,
            forceGroupBid ?: promotionDialogEffectBid,
        ).show(params.fragmentManager, "MattingEffectViewPageDialogFragment")

        // Clears the promotion bid so it applies to one panel opening only; this method returns
        // true on every call.
        mattingEffectRepoFlow.value?.setPromotionDialogEffectBid(null)

        return true
    }

    fun setGreenMattingSwitchState(hasGreenMatting: Boolean) {
        LogWrapper.info(TAG, "[setGreenMattingSwitchState] hasGreenMatting=$hasGreenMatting")
        greenMattingRepoFlow.value?.let {
            it.updateSwitchInfo(hasGreenMatting)
        } ?: kotlin.run {
            LogWrapper.info(
                TAG,
                "[setGreenMattingSwitchState] error hasGreenMatting=$hasGreenMatting mGreenMattingRepository null"
            )
        }
    }

    /**
     * Resolved from the current component on each access, so it is null while no component is
     * attached.
     */
    private val effectDataApi: ICoreEffectDataApi?
        get() = component?.componentContext?.coreEffectDataApi

    /**更新社交人像窗口显示状态*/
    fun updateMattingViewPageShow(isShow: Boolean) {
        LogWrapper.info(
            TAG,
            "[updateMattingViewPageShow] from=$viewPageShown to=$isShow mMattingViewPageUpdateInfo=${viewPageUpdateInfo.value}"
        )
        viewPageShown = isShow
        // Opening or closing the page discards any pending update info by setting it to null.
        viewPageUpdateInfo.value = null
    }

    companion object {
        private const val TAG = "MattingComponentViewModel"

        /**
         * Internal accessors that hand the private background-renderer and effect-repository flows
         * to other code in this module.
         */
        internal fun getBgEffectRenderStateOf(viewModel: MattingComponentViewModel) = viewModel.bgEffectRenderState
        internal fun getEffectRepoStateOf(viewModel: MattingComponentViewModel) = viewModel.effectRepoState
    }
}

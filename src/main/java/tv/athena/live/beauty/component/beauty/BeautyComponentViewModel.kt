/*
 * Builds, exposes and tears down the per-user state of the beauty feature: repositories and
 * renders for skin, face, part-light, body, intelligent shaping and filter/style-up effects, each
 * held as a nullable StateFlow value or field. attachComponent gives the api its local defaults,
 * registers a ready state for each data type and builds the helpers. initDataComponent then checks
 * readiness, creates a user CoroutineScope with all managers, loads the user config and starts
 * observers. reloadUnreadyInitData refetches groups that failed, and afterReloadInitData reruns
 * the create steps, which only fill gaps. releaseUserResources, run on detach and on every user
 * change, cancels that scope and clears everything per user.
 */
package tv.athena.live.beauty.component.beauty

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleCoroutineScope
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.component.beauty.api.BeautyEffectCustomHandler
import tv.athena.live.beauty.component.beauty.api.CustomTabConfig
import tv.athena.live.beauty.component.beauty.api.FilterEffectState
import tv.athena.live.beauty.component.beauty.api.StyleUpEffectState
import tv.athena.live.beauty.component.beauty.api.TabChangeEvent
import tv.athena.live.beauty.component.beauty.cache.BeautyOvoEffectCacheMappingManage
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.component.beauty.panel.BeautyPanelDialogCache
import tv.athena.live.beauty.component.beauty.panel.BeautyPanelDialogCacheRepository
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.beauty.userconfig.AbsUserConfigHandler
import tv.athena.live.beauty.component.beauty.userconfig.UserConfigFactory
import tv.athena.live.beauty.component.common.utils.checkDataSourceServer
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState
import tv.athena.live.beauty.core.api.bean.BeautyDataReadyState.BeautyDataReadyResult
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.data.BeautyLocalDefaultData
import tv.athena.live.beauty.core.effect.EffectDataType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.beauty.ui.business.effect.data.DefaultBeautyDataHelper
import tv.athena.live.beauty.ui.business.effect.data.DefaultEffectConfig
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.PartLightEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.BeautyEffectRender
import tv.athena.live.beauty.ui.business.effect.render.FaceEffectRender
import tv.athena.live.beauty.ui.business.effect.render.FilterStyleEffectRender
import tv.athena.live.beauty.ui.business.effect.render.PartLightEffectNewRender
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentManage
import tv.athena.live.beauty.ui.newui.utils.BeautyComponentTip
import tv.athena.live.beauty.ui.newui.utils.BeautyProgressCache
import tv.athena.live.beauty.ui.statistics.reportSkinEffectApply
import tv.athena.live.beauty.ui.statistics.reportBodyEffectApply
import tv.athena.live.beauty.ui.statistics.reportFaceEffectApply
import tv.athena.live.beauty.ui.statistics.reportFilterEffects
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getBooleanSafe
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.memberFlow
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.mutableEventFlow
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.component.common.videoEffectService

/**
 * Per-user objects are nullable fields or nullable StateFlow values, where null means the matching
 * data is missing or the user scope was released, so callers reach them only through safe calls.
 */
class BeautyComponentViewModel : BaseComponentViewModel<BeautyComponent>() {

    /**
     * Created once by createUserLifecycleHandle and set back to null only by releaseUserResources;
     * every per-user repository, render and collector is launched in it, so cancelling it stops
     * them all.
     */
    private var filterUserScope: CoroutineScope? = null // 用户维度的CoroutineScope
    /**
     * Each render exists only when renderEffectEnable is on and its repository was created in the
     * same call; releaseUserResources or an empty-data pass of its create method releases it
     * before nulling.
     */
    private var beautyEffectRender: BeautyEffectRender? = null // 美肌 render
    private var partLightEffectRender: PartLightEffectNewRender? = null // 美颜 render
    internal var faceEffectRender: FaceEffectRender? = null // 美型 render
    private var filterStyleEffectRender: FilterStyleEffectRender? = null // 滤镜 render
    /**
     * Built in initComponentHelpers with the new-beauty switch flow; setBeautyStatisticsReport can
     * replace it, and resetStatistics clears it on live start and live end.
     */
    internal var beautyStatisticsReport: BeautyStatisticsReport? = null // 美颜数据统计
    private var beautyPanelDialogCacheRepository: BeautyPanelDialogCacheRepository? = null // 面板缓存本地数据repo
    private var beautyPanelDialogCache: BeautyPanelDialogCache? = null // 面板入口和Dialog缓存
    internal var tip: BeautyComponentTip? = null
    /**
     * Assigned in initComponentHelpers during attachComponent; the render constructors read it,
     * and reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var videoEffectApi: IVideoEffectService // 视效sdk
    /**
     * Created once per user scope in createUserLifecycleHandle; parseUserConfig and onLivePrepare
     * do nothing while it is null.
     */
    internal var userConfigHandler: AbsUserConfigHandler? = null // 用户配置处理器

    /**
     * Kept so observeLiveStage can cancel its previous collector before starting a new one.
     */
    private var liveStageJob: Job? = null
    /**
     * Kept so collectStopLivePreviewAgainReport can cancel its previous collector before starting
     * a new one.
     */
    private var stopPreviewReportJob: Job? = null
    // 预览页面的fragmentManager
    private var previewFragmentManager: FragmentManager? = null
    // Biz提供的fragmentManager
    private var bizFragmentManager: FragmentManager? = null
    // Biz提供的lifecycleScope
    private var lifecycleScope: LifecycleCoroutineScope? = null

    // 捕获用户协程作用域内未处理的异常
    private val exceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogWrapper.warn(TAG, "[exceptionHandler] $throwable")
    }

    // 美肌的仓库flow
    internal val beautyEffectRepositoryFlow = MutableStateFlow<BeautyEffectRepository?>(null)
    // 美型的仓库flow
    private val simpleFaceEffectRepositoryFlow = MutableStateFlow<FaceEffectRepository?>(null)
    // BodyManage的flow
    private val newBodyEffectRepositoryFlow = MutableStateFlow<BodyEffectManage?>(null)
    // 滤镜仓库flow
    internal val filterEffectRepositoryFlow = MutableStateFlow<FilterEffectRepository?>(null)
    // 美颜美型相关的用户进度数据
    private val beautyProgressCacheFlow = MutableStateFlow<BeautyProgressCache?>(null)
    // 近期所使用过的美颜状态记录仓库
    private val editEffectItemRepositoryFlow = MutableStateFlow<EditEffectItemRepository?>(null)
    // 智能整形的相关流
    internal val intelligentManageFlow = MutableStateFlow<IntelligentManage?>(null)
    // 美颜美型资源和数据管理类仓库
    internal val partLightEffectRepositoryFlow = MutableStateFlow<PartLightEffectRepository?>(null)
    /**
     * replay = 1 hands a new collector the last switch value, and extraBufferCapacity = 1 adds one
     * slot beyond replay so tryEmit can succeed while a collector lags.
     */
    internal val newBeautySwitchEvents = MutableSharedFlow<Boolean>(replay = 1, extraBufferCapacity = 1)

    // 记录当前选中的风格妆
    private val styleUpEffectState = MutableStateFlow<StyleUpEffectState?>(null)

    // 记录当前选中的滤镜
    private val filterEffectState = MutableStateFlow<FilterEffectState?>(null)

    // 新美颜统一开关，BDGASSIST模式下默认关闭
    private val mSwitchNewBeautyStateFlow: MutableStateFlow<Boolean> by lazy {
        // Evaluated on first access, which happens in initComponentHelpers during attachComponent.
        // BDGASSIST mode forces false whatever is stored; other modes use the stored preference
        // with true as default. switchNewBeautyState updates this flow and the preference
        // together.
        MutableStateFlow((getBeautyMode() != BeautyMode.BDGASSIST)
                && getDefaultSharedPreferences().getBooleanSafe("mbl_new_beauty_811_key", true))
    }
    // 新美颜开关变化时发出
    private val newBeautyStateChanges = MutableSharedFlow<Boolean>()

    /**
     * Read-only view fed by the styleUpEffectFlow collector in createFilterManage and cleared to
     * null by releaseUserResources.
     */
    internal val styleUpEffectStateFlow = styleUpEffectState.asStateFlow()

    /**
     * Read-only view fed by the commonEffectFlow collector in createFilterManage and cleared to
     * null by releaseUserResources.
     */
    internal val filterEffectStateFlow = filterEffectState.asStateFlow()

    // 全局的美颜状态，控制美颜相关UI是否显示更新加载中
    internal val beautyUpdatingState = MutableStateFlow(false)

    /**
     * A StateFlow drops a value equal to its current one, so calling updateLastServerChooseParam
     * twice with the same name notifies collectors once.
     */
    private val lastServerChooseParam = MutableStateFlow("")

    // 初始化数据加载流程
    private val checkInitDataSourceServerList: ArrayList<Pair<EffectDataType, suspend () -> Any?>> by lazy {
        // Each entry pairs a data type with the suspend loader that reloadUnreadyInitData calls
        // when that type is not ready. Because the list is lazy, the mode check below runs at
        // first access; it then holds five entries, or seven in YY mode, for the life of this view
        // model. attachComponent, onUserChange and both readiness checks walk it in this same
        // order.
        arrayListOf<Pair<EffectDataType, suspend () -> Any?>>().apply {
            // Loaders read coreEffectDataApi when invoked, so they return null without loading if
            // the component context has no api at that time.
            add(EffectDataType.SimpleFaceEffect to suspend { coreEffectDataApi?.fetchServerEffects() })
            add(EffectDataType.DetailFaceEffect to suspend { coreEffectDataApi?.loadEffectGroups() })
            add(EffectDataType.SkinEffect to suspend { coreEffectDataApi?.prepareLocalEffects() })
            add(EffectDataType.FilterEffect to suspend { coreEffectDataApi?.fetchLocalEffectGroups() })
            add(EffectDataType.BodyEffect to suspend { coreEffectDataApi?.syncEffectList() })

            // Only YY mode also tracks the two new-beauty face groups; every other mode, including
            // a null mode, adds nothing.
            when (getBeautyMode()) {
                BeautyMode.YY -> {
                    add(EffectDataType.NewBeautySimpleFaceEffect to suspend { coreEffectDataApi?.loadServerEffects() })
                    add(EffectDataType.NewBeautyDetailFaceEffect to suspend { coreEffectDataApi?.fetchEffectGroups() })
                }
                else -> {}
            }

        }
    }

    /**
     * No replay: only collectors active at the moment of emit receive a guide-finish event.
     */
    private val bizGuideFinishEvents = MutableSharedFlow<Boolean>()
    /**
     * Set true by noticeBizNewGuideFinish and reset to false only when onUserChange sees a
     * different uid.
     */
    private val bizNewGuideFinished = MutableStateFlow(false)

    // 美颜弹框切换pager的时候，tab变化事件
    internal val tabChangeEvents = MutableSharedFlow<TabChangeEvent>(replay = 1, extraBufferCapacity = 1)

    // 风格化妆自定义处理器
    private val styleUpCustomHandler = MutableStateFlow<BeautyEffectCustomHandler?>(null)

    // 滤镜自定义处理器
    private val filterCustomHandler = MutableStateFlow<BeautyEffectCustomHandler?>(null)

    // 自定义Tab
    private val customTabConfig = MutableStateFlow<CustomTabConfig?>(null)

    // 风格化妆是否因锁定效果而被暂停渲染
    var mHoldOnStyleUpByLockedEffect: Boolean = false

    // 检查初始化加载流程，找出那些未准备好就绪的数据
    private fun checkInitDataReadyState(): BeautyDataReadyResult {
        // Offline mode returns Failure before any per-type state is published. Otherwise every
        // listed type is checked without stopping early, so each gets its own Readied or Failure
        // state, and the result turns Failure if any one fails. For example, seven types in YY
        // mode with one failing publish six Readied and one Failure, and return Failure.
        val coreDataApi = coreEffectDataApi
        // 检查美颜数据是否处于离线模式
        val isPausedService = coreDataApi?.isBeautyDataOfflineMode() ?: false
        if (isPausedService) {
            LogWrapper.warn(TAG, "[checkInitDataReadyState] isBeautyDataOfflineMode:$isPausedService")
            return BeautyDataReadyResult.Failure
        }
        // A null api also ends in Failure; it got past the offline check above only because of the
        // ?: false default.
        coreDataApi ?: return BeautyDataReadyResult.Failure
        var result: BeautyDataReadyResult = BeautyDataReadyResult.Readied
        checkInitDataSourceServerList.forEach {
            val effectDataType = it.first
            val checkDataSourceServer = checkDataSourceServer(coreDataApi, effectDataType)
            LogWrapper.info(TAG, "[checkInitDataReadyState] effectDataType:$effectDataType, checkDataSourceServer result:$checkDataSourceServer")
            // Readiness is published per data type through commonService; this is skipped without
            // notice when the component or its context is gone.
            component?.componentContext?.commonService?.run {
                setDataReadyState(effectDataType, if (checkDataSourceServer) BeautyDataReadyResult.Readied else BeautyDataReadyResult.Failure)
            }
            if (!checkDataSourceServer) {
                // 有一组数据就绪失败，则认为是失败
                result = BeautyDataReadyResult.Failure
            }
        }
        LogWrapper.info(TAG, "[checkInitDataReadyState] allDataReady:$result")
        return result
    }

    // 监听直播阶段
    private fun observeLiveStage() {
        // Cancelling first keeps repeated initDataComponent calls from stacking collectors on the
        // same flow.
        liveStageJob?.cancel()
        component?.componentContext?.let {
            val liveStage = it.commonService.liveStatusService.liveStageFlow
            liveStageJob = it.scope.launch {
                // The collector only logs each stage and runs until it is cancelled here or its
                // component scope ends.
                liveStage.collect { stage ->
                    LogWrapper.info(TAG, "[observeLiveStage] liveStage:$stage")
                }
            }
        }
    }

    /**
     * The collector runs in the component scope, not the user scope, so it outlives user changes;
     * each true emission reports the current effects with forceLiving = true.
     */
    private fun observeStreamingState() {
        component?.componentContext?.let {
            val streaming = it.commonService.liveStatusService.streamingFlow
            it.scope.launch {
                streaming.collect { isStreaming ->
                    if (isStreaming) {
                        reportEffectStatistics(apply = true, forceLiving = true)
                    }
                }
            }
        }
    }

    /**
     * Reports the current effects with forceLiving = false on every live-stage emission, whatever
     * the stage value; any previous collector is cancelled first.
     */
    private fun collectStopLivePreviewAgainReport() {
        stopPreviewReportJob?.cancel()
        component?.componentContext?.let { componentContext ->
            stopPreviewReportJob = componentContext.scope.launch {
                componentContext.commonService.liveStatusService.liveStageFlow.collect {
                    reportEffectStatistics(apply = true, forceLiving = false)
                }
            }
        }
    }

    fun getBeautyStatisticsReport() = beautyStatisticsReport

    /**
     * Runs inside attachComponent after super.attachComponent, so it comes before
     * initDataComponent, where the renders that read videoEffectApi and the repositories that take
     * beautyStatisticsReport are built.
     */
    private fun initComponentHelpers(component: BeautyComponent) {
        BeautyOvoEffectCacheMappingManage(component.componentContext)

        // videoEffectApi
        videoEffectApi = component.componentContext.commonService.videoEffectService

        // beautyStatisticsReport
        beautyStatisticsReport = BeautyStatisticsReport(component.componentContext, mSwitchNewBeautyStateFlow)

        // 面板入口和Dialog缓存
        val repository = BeautyPanelDialogCacheRepository()
        beautyPanelDialogCacheRepository = repository
        // The dialog cache shares this repository, which onUserChange later points at the new uid.
        beautyPanelDialogCache = BeautyPanelDialogCache(repository, component.componentContext)

        // Built after beautyStatisticsReport so the tip receives the new report instead of null.
        tip = BeautyComponentTip(component.componentContext, beautyStatisticsReport)
    }

    /**
     * Body effects need both body data and face data. If either is missing, an existing manager is
     * destroyed and cleared; an existing manager is otherwise kept as is, and nothing is built
     * while the component is detached.
     */
    private fun createBodyManage(userScope: CoroutineScope, renderEffectEnable: Boolean) {
        if (isBodyDataEmpty || isAllSimpleFaceEffectDataEmpty) {
            LogWrapper.warn(TAG, "[createBodyManage] isBodyEffectDataEmpty:$isBodyEffectDataEmpty, isNewBodyEffectDataEmpty:$isNewBodyEffectDataEmpty, isAllSimpleFaceEffectDataEmpty:$isAllSimpleFaceEffectDataEmpty, ignore!")
            newBodyEffectRepositoryFlow.value?.destroy()
            newBodyEffectRepositoryFlow.value = null
            return
        }
        if (newBodyEffectRepositoryFlow.value != null) {
            LogWrapper.warn(TAG, "[createBodyManage] already create, ignore!")
            return
        }

        // The manager is given the face repository flow rather than its current value.
        component?.let {
            newBodyEffectRepositoryFlow.value = BodyEffectManage(
                    userScope,
                    renderEffectEnable,
                    faceEffectRepository,
                    it.componentContext,
                    mSwitchNewBeautyStateFlow,
                    beautyStatisticsReport
            )
        }

    }

    /**
     * Unlike the other creators it has no empty-data check, so once a user scope exists it always
     * gets a repository.
     */
    private fun createEditEffectItemRepo(userScope: CoroutineScope) {
        if (editEffectItemRepositoryFlow.value != null) {
            LogWrapper.info(TAG, "[createEditEffectItemRepo] already create, ignore!")
            return
        }
        // The part-light repository is passed as a flow, so the repository that createEffectManage
        // builds after this one is still reachable through it.
        editEffectItemRepositoryFlow.value = EditEffectItemRepository(userScope, partLightEffectRepositoryFlow)
    }

    /**
     * Each create step keeps objects that exist, builds missing ones and releases ones whose data
     * is now empty, so rerunning this after a data reload only fills gaps. With renderEffectEnable
     * false, only repositories and managers are built, never renders. The edit repository comes
     * first because createSkinManage passes its flow to the skin repository and render.
     */
    private fun createEffectManage(userScope: CoroutineScope) {
        // 渲染开关
        val renderEffectEnable = component?.componentContext?.config?.renderEffectEnable ?: false
        LogWrapper.warn(TAG, "[createEffectManage] renderEffectEnable:$renderEffectEnable")
        createEditEffectItemRepo(userScope)
        createFaceManage(userScope, renderEffectEnable)
        createSkinManage(userScope, renderEffectEnable)
        createPartLightManage(userScope, renderEffectEnable)
        createIntelligentManage(userScope)
        createBodyManage(userScope, renderEffectEnable)
        createFilterManage(userScope, renderEffectEnable)
    }

    /**
     * An existing repository or render counts as already created, so neither is rebuilt while the
     * other is present.
     */
    private fun createFaceManage(userScope: CoroutineScope, renderEffectEnable: Boolean) {
        if (isAllSimpleFaceEffectDataEmpty) {
            faceEffectRender?.release()
            faceEffectRender = null
            simpleFaceEffectRepositoryFlow.value = null
            LogWrapper.warn(TAG, "[createFaceManage] isSimpleFaceEffectDataEmpty:$isSimpleFaceEffectDataEmpty, isNewSimpleFaceEffectDataEmpty:$isNewSimpleFaceEffectDataEmpty, ignore!")
            return
        }
        if (simpleFaceEffectRepositoryFlow.value != null || faceEffectRender != null) {
            LogWrapper.warn(TAG, "[createFaceManage] already create, ignore!")
            return
        }
        val repository = FaceEffectRepository(userScope, requireComponent().componentContext, this)
        simpleFaceEffectRepositoryFlow.value = repository
        // The render is given this view model rather than the repository, which is why the
        // repository is placed in the flow first.
        if (renderEffectEnable) {
            // render依赖数据源repo
            faceEffectRender = FaceEffectRender(userScope, requireComponent().componentContext, this)
            // Renders each face effect the repository selects; ends when the user scope is cancelled.
            userScope.launch {
                createFaceManage(repository)
            }
        }
    }

    /**
     * BDGASSIST mode looks only at the current body effect. Other modes count body data as empty
     * only when both the current and the focused effect are null.
     */
    private val isBodyDataEmpty: Boolean
        get() {
            return if (getBeautyMode() == BeautyMode.BDGASSIST) {
                isBodyEffectDataEmpty
            } else {
                isBodyEffectDataEmpty && isNewBodyEffectDataEmpty
            }
        }

    private fun createFilterManage(userScope: CoroutineScope, renderEffectEnable: Boolean) {
        // Skipped only when both the style-up and the filter lists are known empty; if either has
        // data, one repository and one render serve both.
        if (isStyleUpEffectDataEmpty && isFilterEffectDataEmpty) {
            LogWrapper.warn(TAG, "[createFilterManage] isStyleUpEffectDataEmpty:$isStyleUpEffectDataEmpty, isFilterEffectDataEmpty:$isFilterEffectDataEmpty, ignore!")
            filterStyleEffectRender?.release()
            filterStyleEffectRender = null
            filterEffectRepositoryFlow.value = null
            return
        }
        if (filterEffectRepositoryFlow.value != null || filterStyleEffectRender != null) {
            LogWrapper.warn(TAG, "[createFilterManage] already create, ignore!")
            return
        }
        val repository = FilterEffectRepository(userScope, beautyStatisticsReport, beautyProgressCacheFlow, requireComponent().componentContext)
        filterEffectRepositoryFlow.value = repository
        // Copies the repository's selected style-up effect into styleUpEffectState as id and name,
        // and a null effect clears the state; the collector stops when the user scope is
        // cancelled.
        userScope.launch {
            repository.styleUpEffectFlow.collect { effect ->
                styleUpEffectState.value = effect?.let { StyleUpEffectState(it.effectId, it.name) }
            }
        }
        userScope.launch {
            // Applies the same mapping from the common filter into filterEffectState.
            repository.commonEffectFlow.collect { effect ->
                filterEffectState.value = effect?.let { FilterEffectState(it.effectId, it.name) }
            }
        }
        if (renderEffectEnable) {
            filterStyleEffectRender = FilterStyleEffectRender(userScope, videoEffectApi, repository, beautyProgressCacheFlow)
        }
    }

    /**
     * Same rule as isBodyDataEmpty: BDGASSIST checks only the downloaded list, and other modes
     * also need the server list to be empty.
     */
    private val isAllSimpleFaceEffectDataEmpty: Boolean
        get() {
            return if (getBeautyMode() == BeautyMode.BDGASSIST) {
                isSimpleFaceEffectDataEmpty
            } else {
                isSimpleFaceEffectDataEmpty && isNewSimpleFaceEffectDataEmpty
            }
        }

    private fun createIntelligentManage(userScope: CoroutineScope) {
        // Intelligent shaping depends on face data as well as on its own effect pair.
        if (isIntelligentEffectDataEmpty || isAllSimpleFaceEffectDataEmpty) {
            LogWrapper.warn(TAG, "[createIntelligentManage] isIntelligentEffectDataEmpty:$isIntelligentEffectDataEmpty, isAllSimpleFaceEffectDataEmpty:$isAllSimpleFaceEffectDataEmpty, ignore!")
            intelligentManageFlow.value?.release()
            intelligentManageFlow.value = null
            return
        }
        if (intelligentManageFlow.value != null) {
            LogWrapper.warn(TAG, "[createIntelligentManage] already create, ignore!")
            return
        }
        // Skipped while the component is detached.
        component?.let {
            intelligentManageFlow.value = IntelligentManage(
                    userScope, it.componentContext, it.viewModel as BeautyComponentViewModel)
        }
    }

    // 美颜美型资源
    private fun createPartLightManage(userScope: CoroutineScope, renderEffectEnable: Boolean) {
        // Part light needs part light, skin and face data. If any of them is missing, the existing
        // render and repository are released.
        if (isPartLightEffectDataEmpty || isSkinDataEmpty || isAllSimpleFaceEffectDataEmpty) {
            LogWrapper.warn(TAG, "[createPartLightManage] isPartLightEffectDataEmpty:$isPartLightEffectDataEmpty, isSkinDataEmpty:$isSkinDataEmpty, isAllSimpleFaceEffectDataEmpty:$isAllSimpleFaceEffectDataEmpty, ignore!")
            // 释放render
            partLightEffectRender?.release()
            partLightEffectRender = null
            partLightEffectRepositoryFlow.value = null
            return
        }
        // Only the repository is checked here, because a render is built only in the same call
        // that creates the repository.
        if (partLightEffectRepositoryFlow.value != null) {
            LogWrapper.warn(TAG, "[createPartLightManage] already create, ignore!")
            return
        }
        // The render receives the part-light and skin repository flows rather than their values.
        partLightEffectRepositoryFlow.value = PartLightEffectRepository(userScope)
        if (renderEffectEnable) {
            partLightEffectRender = PartLightEffectNewRender(userScope, videoEffectApi, partLightEffectRepositoryFlow, beautyEffectRepositoryFlow, coreEffectDataApi)
        }
    }

    /**
     * The list-based checks compare with == true, so a null api or an unloaded list counts as not
     * empty. For example, a null value gives null?.isEmpty() = null, and null == true is false, so
     * the manager is still built. Null-based checks such as isIntelligentEffectDataEmpty do the
     * opposite and treat missing data as empty.
     */
    private val isFilterEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeServerEffectList()?.value?.isEmpty() == true

    private fun createSkinManage(userScope: CoroutineScope, renderEffectEnable: Boolean) {
        if (isSkinDataEmpty) {
            beautyEffectRender?.release()
            beautyEffectRender = null
            beautyEffectRepositoryFlow.value = null
            LogWrapper.warn(TAG, "[createSkinManage] isSkinDataEmpty=true, ignore!")
            return
        }
        if (beautyEffectRepositoryFlow.value != null || beautyEffectRender != null) {
            LogWrapper.warn(TAG, "[createSkinManage] already create, ignore!")
            return
        }
        val repository = BeautyEffectRepository(userScope, editEffectItemRepositoryFlow, beautyStatisticsReport, requireComponent().componentContext)
        beautyEffectRepositoryFlow.value = repository
        if (renderEffectEnable) {
            beautyEffectRender = BeautyEffectRender(userScope, videoEffectApi, repository, editEffectItemRepositoryFlow, coreEffectDataApi)
        }
    }

    /**
     * True when the api, the pair or its first element is null; only the first element of the pair
     * decides.
     */
    private val isIntelligentEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeEffectPair()?.value?.first == null

    /**
     * Builds the user scope once, then the progress cache that the filter repository and render
     * are handed, then every effect manager and the user config handler; repeated calls only fill
     * in what is missing.
     */
    private fun createUserLifecycleHandle() {
        LogWrapper.info(TAG, "createUserLifecycleHandle")

        component?.let {
            if (filterUserScope == null) {
                LogWrapper.warn(TAG, "new UserScope")
                // Adding a new SupervisorJob replaces the component scope's Job in the context, so
                // this scope is not a child of it and ends only through releaseUserResources. A
                // failing child does not cancel its siblings, and uncaught exceptions reach
                // exceptionHandler, which only logs them. Dispatchers.Default moves its work onto
                // the default pool.
                val coroutineContext = it.componentContext.scope.coroutineContext.plus(Dispatchers.Default)
                        .plus(SupervisorJob())
                        .plus(exceptionHandler)
                filterUserScope = CoroutineScope(coroutineContext)
            }
            filterUserScope?.let { userScope ->
                // 美颜美型进度的缓存仓库
                if (beautyProgressCacheFlow.value == null) {
                    beautyProgressCacheFlow.value = BeautyProgressCache(userScope, it.componentContext.commonService)
                }

                createEffectManage(userScope)

                // The handler is bound to the current user scope and is recreated only after
                // releaseUserResources nulls it.
                if (userConfigHandler == null) {
                    userConfigHandler = UserConfigFactory.createUserConfigHandler(it.componentContext, this, userScope)
                }
            }

        }
    }

    private val isStyleUpEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeSelectedEffects()?.value?.isEmpty() == true

    private val isNewBodyEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeFocusedEffect()?.value == null

    private val isNewSimpleFaceEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeServerEffects()?.value?.isEmpty() == true

    private val isPartLightEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeSelectedServerEffect()?.value == null

    private val isSimpleFaceEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeDownloadedEffects()?.value?.isEmpty() == true

    private val isBodyEffectDataEmpty: Boolean
        get() = coreEffectDataApi?.observeCurrentEffect()?.value == null

    /**
     * Null when detached or when config is missing; null never equals BDGASSIST, so the mode
     * checks then take the non-BDGASSIST branch.
     */
    private fun getBeautyMode(): BeautyMode? = component?.componentContext?.config?.beautyMode

    private val isSkinDataEmpty: Boolean
        get() = coreEffectDataApi?.observePendingEffects()?.value?.isEmpty() == true

    // 风格化妆是否在黑名单中
    fun isStylishMakeUpInBlackList(): Boolean {
        // A null context, api or list gives false.
        val blackList = component?.componentContext?.coreEffectDataApi?.observeEffectTypeNames()?.value
        LogWrapper.info(TAG, "isStylishMakeUpInBlackList blackList:$blackList")
        return blackList?.contains("stylishMakeUp") ?: false
    }

    /**
     * Looked up on every access, so it becomes null as soon as the component or its context is
     * gone.
     */
    private val coreEffectDataApi: ICoreEffectDataApi?
        get() = component?.componentContext?.coreEffectDataApi

    private fun observeForceRecoverLocalConfig() {
        // Both collectors run in the user scope and stop when releaseUserResources cancels it, and
        // nothing is launched if that scope does not exist yet. Only a true emission triggers
        // parseUserConfig; false and null are ignored.
        filterUserScope?.launch {
            component?.componentContext?.commonService?.mutableEventFlow?.collect {
                if (it == true) parseUserConfig()
            }
        }
        filterUserScope?.launch {
            component?.componentContext?.commonService?.getMutableSharedEvents()?.collect {
                if (it == true) parseUserConfig()
            }
        }
    }

    // 用户内部释放的资源
    private fun releaseUserResources() {
        // Order matters. The state flows are cleared and the user scope is cancelled first, so no
        // collector copies values back. Renders and the intelligent manager are released before
        // their references are dropped, and the body manager is destroyed before its flow is
        // nulled. The other repositories are only dereferenced, and the next
        // createUserLifecycleHandle rebuilds everything.
        LogWrapper.info(TAG, "[onUserDestroy]")
        // 清空风格效果缓存
        styleUpEffectState.value = null
        // 清空滤镜缓存
        filterEffectState.value = null
        // 取消用户协程
        filterUserScope?.cancel()
        filterUserScope = null
        beautyEffectRender?.release()
        partLightEffectRender?.release()
        faceEffectRender?.release()
        filterStyleEffectRender?.release()
        intelligentManageFlow.value?.release()

        // 销毁持有的Render对象
        beautyEffectRender = null
        partLightEffectRender = null
        faceEffectRender = null
        filterStyleEffectRender = null
        intelligentManageFlow.value = null

        // 销毁本地仓库数据
        simpleFaceEffectRepositoryFlow.value = null
        beautyEffectRepositoryFlow.value = null
        newBodyEffectRepositoryFlow.value?.destroy()
        newBodyEffectRepositoryFlow.value = null
        // Clearing the progress cache makes createUserLifecycleHandle build a new one for the next
        // user.
        beautyProgressCacheFlow.value = null
        filterEffectRepositoryFlow.value = null
        editEffectItemRepositoryFlow.value = null
        partLightEffectRepositoryFlow.value = null

        // Dropped so that createUserLifecycleHandle creates a handler bound to the new scope.
        userConfigHandler = null
    }

    private fun parseUserConfig() {
        LogWrapper.info(TAG, "[parseUserConfig]")
        // Runs asynchronously in the user scope and reads the handler when the coroutine starts;
        // without a user scope the call does nothing.
        filterUserScope?.launch {
            getUserConfigHandler()?.loadDefaultConfig()
        }
    }

    fun getUserConfigHandler(): AbsUserConfigHandler? = userConfigHandler

    private fun reportEffectStatistics(apply: Boolean, forceLiving: Boolean) {
        // Takes a snapshot of the current selection from each repository; a missing repository
        // yields null for its part.
        val simpleFaceEffect = faceEffectRepository.value?.curFaceEffect?.value
        val filterEffect = getFilterEffectRepositoryFlow().value?.commonEffectFlow?.value
        val styleUpEffect = getFilterEffectRepositoryFlow().value?.styleUpEffectFlow?.value
        val bodyEffect = bodyEffectManage.value?.bodyEffectRepository?.curBodyEffect?.value
        val beautyEffectRepository = getBeautyEffectRepositoryFlow().value
        val skinEffect = beautyEffectRepository?.opacityTopicFlow?.value?.value
        val valueMap = beautyEffectRepository?.adjustableEffectsFlow?.value

        // 上报数据
        reportFaceEffectApply(beautyStatisticsReport, simpleFaceEffect, apply, forceLiving, TAG)
        reportFilterEffects(beautyStatisticsReport, filterEffect, styleUpEffect, apply, forceLiving)
        // Body effects are reported only when a face effect is selected and that effect reports
        // isNoEffect; a null face effect skips the body report.
        if (simpleFaceEffect != null && simpleFaceEffect.isNoEffect()) {
            reportBodyEffectApply(beautyStatisticsReport, bodyEffect, apply, forceLiving, TAG)
        }
        reportSkinEffectApply(beautyStatisticsReport, beautyEffectRepository, skinEffect, valueMap, apply, forceLiving, TAG)
    }

    fun clearStyleUp() {
        LogWrapper.info(TAG, "clearStyleUp")
        // Null is passed as the selected style-up effect; without a filter repository nothing
        // happens.
        filterEffectRepositoryFlow.value?.updateStyleFilterEffect(null)
    }

    fun clearFilterEffect(isStyle: Boolean) {
        LogWrapper.info(TAG, "[clearFilterEffect] isStyle:$isStyle")
        filterEffectRepositoryFlow.value?.clearFilterEffect(isStyle)
    }

    fun clearCommonFilter() {
        LogWrapper.info(TAG, "clearCommonFilter")
        filterEffectRepositoryFlow.value?.updateCommonFilterEffect(null)
    }

    fun getBeautySwitchEvents(): MutableSharedFlow<Boolean> = newBeautySwitchEvents

    fun getNewBeautyStateChanges(): SharedFlow<Boolean> = newBeautyStateChanges

    /**
     * Both arguments are kept until onUserChange sees a different uid or detachComponent clears
     * them.
     */
    fun noticeBizNewGuideFinish(fragmentManager: FragmentManager, lifecycleScope: LifecycleCoroutineScope) {
        LogWrapper.info(TAG, "[noticeBizNewGuideFinish] receive, fragmentManager@${fragmentManager.hashCode()}, lifecycleScope@${lifecycleScope.hashCode()}")
        bizNewGuideFinished.value = true
        this.bizFragmentManager = fragmentManager
        this.lifecycleScope = lifecycleScope
    }

    fun getStyleUpEffectState(): StateFlow<StyleUpEffectState?> = styleUpEffectStateFlow


    fun getCurrentStyleUpEffectState(): StyleUpEffectState? {
        // Reads the repository directly, so it reflects the current selection even before the
        // collector in createFilterManage has copied it into styleUpEffectState; each call returns
        // a new object.
        val filterEffectCommon = filterEffectRepositoryFlow.value?.styleUpEffectFlow?.value
        LogWrapper.info(TAG, "[getCurrentStyleUpEffectState] currentStyleEffect:$filterEffectCommon")
        return if (null != filterEffectCommon) StyleUpEffectState(
                filterEffectCommon.effectId,
                filterEffectCommon.name
        ).apply {
            LogWrapper.info(TAG, "[getCurrentStyleUpEffectState] return styleUpState:$this")
        } else {
            LogWrapper.info(TAG, "[getCurrentStyleUpEffectState] no style up effect, return null")
            null
        }
    }

    fun getFilterEffectState(): StateFlow<FilterEffectState?> {
        return filterEffectStateFlow
    }

    fun getCurrentFilterEffectState(): FilterEffectState? {
        // Reads the repository directly in the same way, for the common filter instead of the
        // style-up effect.
        val filterEffectCommon = filterEffectRepositoryFlow.value?.commonEffectFlow?.value
        LogWrapper.info(TAG, "[getCurrentFilterEffectState] currentFilterEffect:$filterEffectCommon")
        return if (null != filterEffectCommon) FilterEffectState(
                filterEffectCommon.effectId,
                filterEffectCommon.name
        ).apply {
            LogWrapper.info(TAG, "[getCurrentFilterEffectState] return filterState:$this")
        } else {
            LogWrapper.info(TAG, "[getCurrentFilterEffectState] no filter effect, return null")
            null
        }
    }

    fun isHoldOnStyleUpEffect(): Boolean {
        // Requires both a selected style-up effect and an active hold set by
        // holdOnStyleUpEffectRender(true).
        return filterEffectRepositoryFlow.value?.styleUpEffectFlow?.value != null && mHoldOnStyleUpByLockedEffect
    }

    fun holdOnAllRender(holdOn: Boolean) {
        LogWrapper.warn(TAG, "[holdOnAllRender] holdOn:$holdOn")
        // Pauses or resumes the four renders and the body manager together.
        faceEffectRender?.holdOn(holdOn)
        filterStyleEffectRender?.holdOn(holdOn)
        beautyEffectRender?.holdOnRender(holdOn)
        partLightEffectRender?.setHoldOn(holdOn)
        newBodyEffectRepositoryFlow.value?.holdOn(holdOn)
    }

    // 当进入到智能整形检测中，暂停相关渲染
    fun holdOnRenderByIntelligent(holdOn: Boolean) {
        // Unlike holdOnAllRender, it leaves the skin and part-light renders running.
        LogWrapper.warn(TAG, "[holdOnRenderByIntelligent] holdOn:$holdOn")
        faceEffectRender?.holdOn(holdOn)
        filterStyleEffectRender?.holdOn(holdOn)
        newBodyEffectRepositoryFlow.value?.holdOn(holdOn)
    }

    fun holdOnStyleUpEffectRender(holdOn: Boolean) {
        LogWrapper.warn(TAG, "[holdOnStyleUpEffectRender] holdOn:$holdOn mHoldOnStyleUpByLockedEffect:$mHoldOnStyleUpByLockedEffect")
        // A hold always reaches the render and sets the flag. A release reaches the render only
        // while the flag is set; for example, calling false twice after one true resumes rendering
        // once, and the second call returns early.
        if (holdOn) {
            filterStyleEffectRender?.holdOnStyleUpEffectRender(true)
            mHoldOnStyleUpByLockedEffect = true
            return
        }
        if (!mHoldOnStyleUpByLockedEffect) {
            return
        }
        filterStyleEffectRender?.holdOnStyleUpEffectRender(false)
        mHoldOnStyleUpByLockedEffect = false
    }

    fun getCustomTabConfigFlow(): StateFlow<CustomTabConfig?> {
        return customTabConfig
    }

    // 智能整形检测中的状态
    fun isIntelligentShapingChecking(): StateFlow<Boolean> = filterUserScope?.let {
        // Each call builds a new StateFlow in the user scope, started eagerly with false, that
        // follows whichever IntelligentManage the flow holds and maps a null shaping status to
        // false. Without a user scope it returns a fixed false flow that never changes.
        getIntelligentManageFlow().memberFlow(it) { manage -> manage.repository.getIntelligentShapeStatus() }
            .map { checking -> checking == true }.stateIn(it, SharingStarted.Eagerly, false)
    } ?: run {
        LogWrapper.warn(TAG, "get isIntelligentShapingChecking error, no userScope")
        MutableStateFlow(false)
    }

    /**
     * Resets the filter and body selections and clears the current edit item; the skin, face and
     * part-light repositories are left as they are.
     */
    suspend fun resetEffect() {
        LogWrapper.info(TAG, "resetEffect")

        filterEffectRepositoryFlow.value?.resetEffect()
        newBodyEffectRepositoryFlow.value?.reset()
        editEffectItemRepository.value?.updateCurEditEffectItem(null)
    }

    // 各类美颜数据的来源和数量
    fun getEffectDataSourceInfo(): String {
        // Debug text in which each line shows a group's source and count, and a missing repository
        // or list prints null for the count. The face count comes from the face repository, and
        // the others come straight from the api.
        return "\n" + "整形列表来自：" + coreEffectDataApi?.getEffectDataSource(EffectDataType.SimpleFaceEffect) + ", 数量：" + (simpleFaceEffectRepositoryFlow.value?.normalFaceEffects?.size) + "\n" +
                "磨皮组来自：" + coreEffectDataApi?.getEffectDataSource(EffectDataType.SkinEffect) + ", 数量：" + coreEffectDataApi?.observePendingEffects()?.value?.size + "\n" +
                "精修组来自: " + coreEffectDataApi?.getEffectDataSource(EffectDataType.DetailFaceEffect) + "数量：" + coreEffectDataApi?.observeFilterGroups()?.value?.size + "\n" +
                "滤镜组来自: " + coreEffectDataApi?.getEffectDataSource(EffectDataType.FilterEffect) + "数量：" + coreEffectDataApi?.observeServerEffectList()?.value?.size
    }

    // 当前美颜渲染的调试信息
    fun getBeautyRenderInfo(): String {
        val sb = StringBuilder("\n~~~~~~美颜渲染信息~~~~~~")
        simpleFaceEffectRepositoryFlow.value?.curFaceEffect?.value?.let {
            // The fallback line reads yes only when the face id equals -10086.
            val isDefaultEffect = if (it.id == -10086) "是" else "否"
            sb.append("\n当前脸型特效：id=" + it.id + " , 名字=" + it.name)
            sb.append("\n包路径：" + it.effectFile.filePath)
            sb.append("\n是否兜底特效：$isDefaultEffect")
        }

        filterEffectRepositoryFlow.value?.commonEffectFlow?.value?.let {
            sb.append("\n当前普通滤镜特效：id=" + it.effectId + " , 名字=" + it.name)
        }

        filterEffectRepositoryFlow.value?.styleUpEffectFlow?.value?.let {
            sb.append("\n当前风格妆滤镜特效：id=" + it.effectId + " , 名字=" + it.name)
        }
        // Sections for absent effects are left out, so with nothing selected only the header line
        // remains.
        return sb.toString()
    }

    fun getTip(): BeautyComponentTip? {
        return tip
    }

    fun getBeautyUpdatingState(): MutableStateFlow<Boolean> = beautyUpdatingState
    fun getBeautyProgressCacheFlow(): StateFlow<BeautyProgressCache?> = beautyProgressCacheFlow

    val editEffectItemRepository: StateFlow<EditEffectItemRepository?> get() = editEffectItemRepositoryFlow

    fun resetStatistics() {
        LogWrapper.info(TAG, "[resetStatistics]")
        beautyStatisticsReport?.reset()
    }

    val bodyEffectManage: StateFlow<BodyEffectManage?> get() = newBodyEffectRepositoryFlow

    val faceEffectRepository: StateFlow<FaceEffectRepository?> get() = simpleFaceEffectRepositoryFlow

    fun getFaceEffectRender() = faceEffectRender

    fun getIntelligentManageFlow(): StateFlow<IntelligentManage?> = intelligentManageFlow

    /**
     * Replaces the reference only; objects already built with the earlier report are not touched
     * here.
     */
    fun setBeautyStatisticsReport(report: BeautyStatisticsReport?) {
        beautyStatisticsReport = report
    }

    fun getPanelDialogCache() = beautyPanelDialogCache

    fun setPanelDialogCache(cache: BeautyPanelDialogCache?) {
        beautyPanelDialogCache = cache
    }

    fun setTip(tip: BeautyComponentTip?) {
        this.tip = tip
    }

    fun setUserConfigHandler(handler: AbsUserConfigHandler?) {
        this.userConfigHandler = handler
    }


    fun setFaceEffectRender(render: FaceEffectRender?) {
        faceEffectRender = render
    }

    fun setPartLightEffectRender(render: PartLightEffectNewRender?) {
        partLightEffectRender = render
    }

    fun setBeautyEffectRender(render: BeautyEffectRender?) {
        beautyEffectRender = render
    }

    fun getStyleUpCustomHandlerFlow(): StateFlow<BeautyEffectCustomHandler?> = styleUpCustomHandler

    fun setStyleUpCustomHandler(handler: BeautyEffectCustomHandler?) {
        LogWrapper.info(TAG, "[setStyleUpCustomHandler] handler:$handler")
        styleUpCustomHandler.value = handler
    }

    fun getFilterCustomHandlerFlow(): StateFlow<BeautyEffectCustomHandler?> = filterCustomHandler

    fun setFilterCustomHandler(handler: BeautyEffectCustomHandler?) {
        LogWrapper.info(TAG, "[setFilterCustomHandler] handler:$handler")
        filterCustomHandler.value = handler
    }

    fun getFilterStyleEffectRender() = filterStyleEffectRender

    fun setFilterStyleEffectRender(render: FilterStyleEffectRender?) {
        filterStyleEffectRender = render
    }

    fun getFilterEffectRepositoryFlow(): StateFlow<FilterEffectRepository?> = filterEffectRepositoryFlow

    fun getBizFragmentManager() = bizFragmentManager

    fun setBizFragmentManager(manager: FragmentManager?) {
        bizFragmentManager = manager
    }

    fun getLifecycleScope() = lifecycleScope

    fun setLifecycleScope(scope: LifecycleCoroutineScope?) {
        lifecycleScope = scope
    }

    override fun toString(): String {
        return TAG
    }

    companion object {
        private const val TAG: String = "BeautyComponentViewModel"
    }

    // 预览页面的fragmentManager
    fun getPreviewFragmentManager() = previewFragmentManager
    /**
     * Logged at warn level with the hashCode so that both set and clear calls show in logs;
     * detachComponent clears it.
     */
    fun setPreviewFragmentManager(value: FragmentManager?) {
        previewFragmentManager = value
        LogWrapper.warn(TAG, "set previewFragmentManager@${value?.hashCode()}")
    }

    /**
     * The local default data is given to the api first, and then each listed data type gets its
     * initial ready state. Helpers are built next, which sets videoEffectApi and the statistics
     * report. The preview and streaming collectors start last because they report through that
     * statistics report.
     */
    override fun attachComponent(component: BeautyComponent) {
        super.attachComponent(component)
        val coreDataApi = component.componentContext.coreEffectDataApi
        // 本地默认美颜数据
        val localDefaultData = BeautyLocalDefaultData()
        localDefaultData.localClearTopic = DefaultEffectConfig.localClearTopic
        localDefaultData.localPartLightServerEffect = DefaultEffectConfig.localPartLightServerEffect
        localDefaultData.localSkinTopic = DefaultEffectConfig.localSkinTopic
        localDefaultData.localSoftOpacityTopic = DefaultEffectConfig.localSoftOpacityTopic
        localDefaultData.localDefaultFace = DefaultBeautyDataHelper.localDefaultFace
        localDefaultData.localDefaultFaceOld = DefaultBeautyDataHelper.localDefaultFaceOld
        localDefaultData.defaultBeautyLists = DefaultBeautyDataHelper.defaultBeautyLists
        localDefaultData.defaultBeautyListsOld = DefaultBeautyDataHelper.defaultBeautyListsOld
        coreDataApi.setLocalDefaultData(localDefaultData)
        // This first access to checkInitDataSourceServerList fixes its contents using the beauty
        // mode then in config.
        checkInitDataSourceServerList.forEach {
            component.componentContext.commonService.initDataReadyState(it.first)
        }
        initComponentHelpers(component)
        collectStopLivePreviewAgainReport()
        observeStreamingState()
    }

    /**
     * The change event is sent only when the value differs, and before the state flow is updated.
     * newBeautyStateChanges has no buffer, so this emit suspends until every current collector has
     * received it. lastBeautyVersion becomes 1 for open and 2 for closed, and the preference write
     * is applied asynchronously.
     */
    suspend fun switchNewBeautyState(isOpen: Boolean) {
        LogWrapper.info(TAG, "[switchNewBeautyState] beautyMode:${getBeautyMode()}, now:$isOpen, last:${mSwitchNewBeautyStateFlow.value}")
        if (mSwitchNewBeautyStateFlow.value != isOpen) {
            newBeautyStateChanges.emit(isOpen)
        }
        mSwitchNewBeautyStateFlow.emit(isOpen)
        // 上报美颜模式类型
        component?.componentContext?.commonService?.userConfigService?.lastBeautyVersion = if (isOpen) 1 else 2
        getDefaultSharedPreferences().edit().putBoolean("mbl_new_beauty_811_key", isOpen).apply()
    }

    override fun detachComponent() {
        LogWrapper.info(TAG, "[onDestroy]")
        super.detachComponent()
        // Going through the setter also logs the clear.
        setPreviewFragmentManager(null)
        bizFragmentManager = null
        lifecycleScope = null
        releaseUserResources()
    }

    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        LogWrapper.info(TAG, "[onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")

        // The biz fragment manager, the lifecycle scope and the guide flag are reset only for a
        // real uid change; a same-uid call still runs everything below.
        if (beforeUid != afterUid) {
            bizNewGuideFinished.value = false
            bizFragmentManager = null
            lifecycleScope = null
        }

        // Per-user objects are always released here and are rebuilt by the next
        // createUserLifecycleHandle, which initDataComponent calls.
        releaseUserResources()

        beautyPanelDialogCacheRepository?.updateUid(afterUid)

        // Every data type goes back to Preparing until the next readiness check publishes Readied
        // or Failure.
        checkInitDataSourceServerList.forEach {
            component?.componentContext?.commonService?.setDataReadyState(it.first, BeautyDataReadyState.Preparing)
        }
    }

    /**
     * Offline mode fails at once. Otherwise a coroutine in the user scope starts one async loader
     * per type that is not ready and awaits them all, and join waits for that coroutine;
     * checkInitDataReadyState then recomputes and publishes every state. Without a user scope no
     * loading happens and only the check runs. If a loader throws, the SupervisorJob keeps the
     * scope alive, exceptionHandler logs the error, join returns, and the check still runs.
     */
    override suspend fun reloadUnreadyInitData(): BeautyDataReadyResult {

        val coreDataApi = coreEffectDataApi
        // 检查美颜数据是否处于离线模式
        val isPausedService = coreDataApi?.isBeautyDataOfflineMode() ?: false
        if (isPausedService) {
            LogWrapper.warn(TAG, "[reloadComponentUnreadyInitData] isBeautyDataOfflineMode:$isPausedService")
            return BeautyDataReadyResult.Failure
        }

        // 并行重新加载未就绪的数据，并等待全部完成
        filterUserScope?.launch {
            // Read again inside the coroutine, so a missing api ends the reload without starting
            // any loader.
            val api = coreEffectDataApi ?: return@launch
            val needRetryList = mutableListOf<Deferred<Any?>>()

            checkInitDataSourceServerList.forEach {
                val effectDataType = it.first
                val loadData = it.second
                if (!checkDataSourceServer(api, effectDataType)) {
                    LogWrapper.warn(TAG, "[reloadComponentUnReadyInitData] effectDataType:$effectDataType need reload")
                    needRetryList.add(async { loadData.invoke() })
                }
            }
            needRetryList.awaitAll()
        }?.join()

        checkInitDataReadyState().run {
            LogWrapper.info(TAG, "[reloadComponentUnReadyInitData] initDataReadyState:$this")
            return this
        }
    }

    /**
     * Readiness states are published first, and then the user scope and managers are created.
     * parseUserConfig runs once userConfigHandler exists, and the observers that launch in the
     * user scope come last because they need it.
     */
    override suspend fun initDataComponent() {
        super.initDataComponent()
        checkInitDataReadyState()
        createUserLifecycleHandle()
        parseUserConfig()

        observeLiveStage()
        observeForceRecoverLocalConfig()
    }

    fun onLiveStart() {
        resetStatistics()
    }

    fun onLiveEnd() {
        resetStatistics()
    }

    fun onLivePrepare() {
        // Skipped when no user config handler has been created yet.
        userConfigHandler?.updateComponentUserConfig()
    }

    fun getBizGuideFinishEvents(): MutableSharedFlow<Boolean> = bizGuideFinishEvents

    fun getBizNewGuideFinished(): MutableStateFlow<Boolean> = bizNewGuideFinished

    suspend fun selectFilterEffect(id: Int) {
        // Applies the style-up effect with this id through the filter repository; without a
        // repository nothing changes.
        filterEffectRepositoryFlow.value?.applyStyleUpEffectById(id)
    }

    fun updateBeautyEffectUpdateStatus(updating: Boolean) {
        LogWrapper.warn(TAG, "[updateBeautyEffectUpdateStatus] updating:$updating")
        beautyUpdatingState.value = updating
    }

    suspend fun updateLastServerChooseParam(paramName: String) {
        LogWrapper.info(TAG, "[updateLastServerChooseParam] paramName=$paramName")
        lastServerChooseParam.emit(paramName)
    }

    fun getLastServerChooseParam(): StateFlow<String> = lastServerChooseParam

    fun afterReloadInitData() {
        LogWrapper.info(TAG, "[afterReloadInitData]")
        // Builds managers for data that has just become available, then reapplies the user config
        // on top of them.
        updateUserOvoDataManage()
        // 重新加载之后再来预置
        parseUserConfig()
    }

    fun updateUserOvoDataManage() {
        LogWrapper.info(TAG, "[updateUserOvoDataManage]")
        // Does nothing before createUserLifecycleHandle or after releaseUserResources, since there
        // is no user scope then.
        filterUserScope?.let {
            createEffectManage(it)
        }
    }

    fun addCustomTab(id: Int, name: String, fragment: Fragment?, insertPosition: Int) {
        val config = CustomTabConfig(id, name, fragment, insertPosition)
        // Only one custom tab is held, and each call replaces the previous config.
        customTabConfig.value = config
        LogWrapper.info(TAG, "addCustomTab $config")
    }

    fun getBeautyEffectRender() = beautyEffectRender

    fun getPartLightEffectRender() = partLightEffectRender

    fun getBeautyEffectRepositoryFlow(): StateFlow<BeautyEffectRepository?> = beautyEffectRepositoryFlow

    fun getPartLightEffectRepositoryFlow(): StateFlow<PartLightEffectRepository?> = partLightEffectRepositoryFlow

    fun getTabChangeEventsFlow(): MutableSharedFlow<TabChangeEvent> = tabChangeEvents
    /**
     * Read-only view of the switch; its value changes only through switchNewBeautyState.
     */
    val newBeautyStateFlow: StateFlow<Boolean> get() = mSwitchNewBeautyStateFlow

}

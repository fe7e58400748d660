/*
 * Runs the effect component's view model: it builds a per-user coroutine scope and emoji effect
 * repository, routes router commands to handlers that apply an effect or open the effect panel,
 * runs a main-thread countdown for level-locked effects, and stores favourite effect ids in the
 * user config JSON. attachComponent must run before initDataComponent, because creating the
 * repository reads the lateinit videoEffectApi and the statisticsReport that
 * initComponentDependencies sets. userScope, emojiEffectRepositoryFlow, emojiEffectRender and
 * lockEffectCountDownTimer are shared by almost every method. A user change or detach cancels the
 * scope and drops the render and repository, and the scope is only rebuilt by a later
 * initDataComponent.
 */
package tv.athena.live.beauty.component.effect

import android.annotation.SuppressLint
import android.os.CountDownTimer
import android.view.Gravity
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
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import app.log.LogHelper
import org.json.JSONArray
import org.json.JSONObject
import tv.athena.live.beauty.component.base.BaseComponentViewModel
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.base.EventParam
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.common.router.CMD_2000
import tv.athena.live.beauty.component.common.router.CMD_2001
import tv.athena.live.beauty.component.common.router.CMD_2002
import tv.athena.live.beauty.component.common.router.RouterInfo
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.effect.cache.EffectOvoEffectCacheMappingManage
import tv.athena.live.beauty.component.effect.panel.EffectPanelDialogCache
import tv.athena.live.beauty.component.effect.panel.EffectPanelDialogCacheRepository
import tv.athena.live.beauty.component.effect.preview.EffectPreviewElementManager
import tv.athena.live.beauty.component.effect.statistics.EffectOvoUseReport
import tv.athena.live.beauty.component.effect.statistics.EffectStatisticsReport
import tv.athena.live.beauty.component.matting.api.inner.IInnerMattingComponentApi
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.innovation.adapter.api.IBeautyOvoApi
import tv.athena.live.beauty.ui.ExternalEffectHandlerImpl
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.business.effect.data.EmojiViewPageUpdateInfo
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.ui.business.effect.render.EmojiEffectRender
import tv.athena.live.beauty.ui.newui.effect.emoji.EmojiEffectViewPageDialogFragment
import tv.athena.live.beauty.utils.KT
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.findEffectById
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.getSafeContextWrapper
import tv.athena.live.beauty.utils.memberFlow
import tv.athena.live.beauty.component.effect.statistics.reportEffectToggle
import com.yy.dorlania.R
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.beauty.component.common.beautyOvoApi
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.loginService
import tv.athena.live.beauty.component.common.statisticsReport
import tv.athena.live.beauty.component.common.userConfigService
import tv.athena.live.beauty.component.common.videoEffectService

class EffectComponentViewModel : BaseComponentViewModel<EffectComponent>() {

    /**
     * Holds the current repository: null until createEffectManage runs and again after
     * releaseOnUserDestroy, so readers must handle null.
     */
    private val emojiEffectRepositoryFlow = MutableStateFlow<EmojiEffectRepository?>(null)
    val emojiEffectRepositoryState: StateFlow<EmojiEffectRepository?>
        get() = emojiEffectRepositoryFlow
    /**
     * A second read-only view of the same flow; both getters return emojiEffectRepositoryFlow.
     */
    val emojiRepositoryStateFlow: StateFlow<EmojiEffectRepository?>
        get() = emojiEffectRepositoryFlow
    /**
     * Set only when the live beauty config enables effect rendering; releaseOnUserDestroy destroys
     * it before the repository is cleared.
     */
    var emojiEffectRender: EmojiEffectRender? = null
        private set
    /**
     * Assigned in initComponentDependencies; any read before that, such as in collectEmojiRender,
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var videoEffectApi: IVideoEffectService
    private var ovoUseReport: EffectOvoUseReport? = null
    var statisticsReport: EffectStatisticsReport? = null

    var panelDialogCacheRepository : EffectPanelDialogCacheRepository? = null
    var panelDialogCache : EffectPanelDialogCache? = null

    /**
     * Both jobs are kept so that starting the collector again cancels the old one first, leaving
     * one collector per flow.
     */
    private var liveStageJob: Job? = null
    private var stopPreviewAgainJob : Job? = null

    /**
     * Has no replay or buffer, so emit only reaches collectors subscribed at that moment; a value
     * emitted with no subscribers is dropped.
     */
    internal val reloadFlow = MutableSharedFlow<Boolean>()
    val reloadSharedFlow: SharedFlow<Boolean>
        get() = reloadFlow
    val visibleFlow = MutableStateFlow(false)

    /**
     * Installed in userScope so uncaught failures in its coroutines are logged rather than
     * rethrown; with the SupervisorJob, one failing child does not cancel the others.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        LogWrapper.exception(TAG, "[exceptionHandler] throwable:", throwable)
    }

    /**
     * An existing scope is reused; with no component, neither the scope nor the repository is
     * created.
     */
    private fun createUserScope() {
        val component = getComponent() ?: return
        if (userScope == null) {
            // Later context elements replace earlier ones with the same key, so
            // Dispatchers.Default replaces the component scope's dispatcher and the new
            // SupervisorJob replaces its Job; this scope is therefore not cancelled with the
            // component scope, only in releaseOnUserDestroy.
            userScope = CoroutineScope(component.componentContext.scope.coroutineContext + Dispatchers.Default + SupervisorJob() + exceptionHandler)
        }
        createEffectManage(component)
    }

    /**
     * lazy keeps whatever its first evaluation returns for the view model's lifetime, so the
     * result depends on the component state at first access and is not rebuilt after a user
     * change.
     */
    private val previewElementManagerLazy = lazy {
        KT.safeLet(getComponent()?.componentContext, this) { context, viewModel ->
            EffectPreviewElementManager(context, viewModel)
        }
    }

    fun getPreviewElementManager() = previewElementManagerLazy.value

    private val externalEffectHandlerLazy = lazy {
        KT.safeLet(getComponent()?.componentContext, this) { context, viewModel ->
            ExternalEffectHandlerImpl(context, viewModel)
        }
    }

    /**
     * releaseOnUserDestroy calls this, so the handler can be created at release time only to be
     * released.
     */
    fun getExternalEffectHandler() = externalEffectHandlerLazy.value

    /**
     * The return inside let leaves the whole method, so a repository that already exists is never
     * replaced; a null userScope creates nothing.
     */
    private fun createEffectManage(component: EffectComponent) {
        LogWrapper.info(TAG, "[createEffectManage]")
        userScope?.let { cs ->
            if (emojiEffectRepositoryFlow.value != null) {
                LogWrapper.warn(TAG, "[createEffectManage] already create, ignore!")
                return
            }
            // statisticsReport is read now, so it must already be set by initComponentDependencies
            // or the repository gets null.
            EmojiEffectRepository(cs, component.componentContext, statisticsReport).also {
                emojiEffectRepositoryFlow.value = it
            }.also { effectManage ->
                collectEmojiRender(cs, effectManage)
            }
        }
    }

    private fun collectEmojiRender(mUserScope: CoroutineScope, emojiEffectRepo: EmojiEffectRepository ) {
        // A missing config counts as disabled: the repository still exists, but no render is
        // created and nothing is collected for rendering.
        val renderEffectEnable = getComponent()?.componentContext?.liveBeautyConfig?.renderEffectEnable == true
        LogHelper.logBooleanValue("[collectEmojiRender] renderEffectEnable:", TAG, renderEffectEnable)
        if (!renderEffectEnable) return
        val component = getComponent() ?: return
        if (component.componentContext == null) return
        emojiEffectRender = EmojiEffectRender(mUserScope, videoEffectApi, this)
        // Launched in userScope, so the render collection ends when releaseOnUserDestroy cancels
        // that scope.
        mUserScope.launch {
            emojiEffectRepo.collectEmojiRender(this@EffectComponentViewModel)
        }
    }

    /**
     * Runs in the component scope rather than userScope, so it keeps resetting the emoji effect on
     * every live-stage value across user changes.
     */
    private fun collectLiveStage() {
        liveStageJob?.cancel()
        val context = getComponent()?.componentContext ?: return
        val liveStageFlow = context.commonService.liveStatusService.liveStageFlow
        liveStageJob = context.scope.launch {
            liveStageFlow.collectLatest {
                LogWrapper.info(TAG, "[collectLiveStage] $it")
                resetEmojiEffect()
            }
        }
    }

    /**
     * Started through startLockedEffectUseTimerOnMainThread and cleared through
     * cancelLockEffectTimer.
     */
    internal var lockEffectCountDownTimer: CountDownTimer? = null

    /**
     * On each value whose isStartPreview is true, reports a toggle for the effect selected at that
     * moment, which may be null when there is no repository or effect.
     */
    private fun collectStopLivePreviewAgainReport() {
        stopPreviewAgainJob?.cancel()
        val context = getComponent()?.componentContext ?: return
        stopPreviewAgainJob = context.scope.launch {
            context.commonService.liveStatusService.stopLivePreviewAgainFlow.collectLatest { liveStopLivePreviewAgain ->
                LogWrapper.info(TAG, "[collectStopLivePreviewAgainReport] $liveStopLivePreviewAgain")
                if (liveStopLivePreviewAgain.isStartPreview) {
                    reportEffectToggle(statisticsReport, emojiEffectRepositoryState.value?.curEmojiEffectFlow?.value, true, false)
                }
            }
        }
    }

    /**
     * Null until createUserScope and reset to null on release; callers use ?. and log when it is
     * missing.
     */
    private var userScope: CoroutineScope? = null

    /**
     * A StateFlow exposed as a SharedFlow; updateEmojiViewPageShow clears it to null on every show
     * or hide.
     */
    internal var emojiViewPageUpdateFlow = MutableStateFlow<EmojiViewPageUpdateInfo?>(null)
    val emojiViewPageUpdateInfoFlow: SharedFlow<EmojiViewPageUpdateInfo?>
        get() = emojiViewPageUpdateFlow

    private var emojiViewPageShow = false

    fun updateEmojiViewPageShow(isShow: Boolean) {
        LogWrapper.info(TAG, "[updateEmojiViewPageShow] from=$emojiViewPageShow to=$isShow mEmojiViewPageUpdateInfo=${emojiViewPageUpdateFlow.value}")
        emojiViewPageShow = isShow
        emojiViewPageUpdateFlow.value = null
    }

    internal var levelEffectFlow = MutableStateFlow<LevelEffectInfo?>(null)
    val levelEffectStateFlow: StateFlow<LevelEffectInfo?>
        get() = levelEffectFlow

    /**
     * memberFlow follows the repository flow to its current-effect flow, so LevelEffectCollector
     * sees each selected effect. The elvis fires only when userScope is null, because launch never
     * returns null.
     */
    private fun startLevelEffectHandle() {
        userScope?.launch {
            emojiEffectRepositoryState.memberFlow(this) { it.curEmojiEffectFlow }.collect(LevelEffectCollector(this@EffectComponentViewModel, this))
        } ?: LogWrapper.error(TAG, "startLevelEffectHandle error mUserScope null")
    }

    /**
     * Falls back to DEFAULT_LOCK_TIME (10) when the data API or rank config is missing; otherwise
     * the config's period is used as it is.
     */
    internal suspend fun getMaxLockedTypeLimitTime(): Long {
        var maxTime = DEFAULT_LOCK_TIME
        coreEffectDataApi?.getBeautyRankConfigFlow()?.value?.let {
            maxTime = it.period
        }
        LogWrapper.info(TAG, "[getMaxLockedTypeLimitTime] maxTime:$maxTime coreEffectDataApi:$coreEffectDataApi")
        return maxTime
    }

    /**
     * Looked up again on every access, so it becomes null once the component or its context is
     * gone.
     */
    private val coreEffectDataApi: ICoreEffectDataApi?
        get() = getComponent()?.componentContext?.coreEffectDataApi

    private fun getInnerMattingComponentApi(): IInnerMattingComponentApi? {
        return getComponent()?.componentContext?.componentManager?.getInnerComponentApi(IInnerMattingComponentApi::class.java)
    }

    /**
     * Only a null effect, meaning the cover effect has ended, triggers matting handling. It
     * returns true only when the matting API exists and was told to stop; a non-null effect always
     * gives false.
     */
    internal fun checkMattingWhenCoverEffectFinish(emojiEffect: EmojiEffect?): Boolean {
        LogWrapper.info(TAG, "checkMattingWhenCoverEffectFinish emojiEffect$emojiEffect")
        var result = false
        if (emojiEffect == null) {
            if (getInnerMattingComponentApi() != null) {
                getInnerMattingComponentApi()?.handleCurMattingWithCoverEffect(false)
                result = true
            } else {
                LogWrapper.warn(TAG, "checkMattingWhenCoverEffectFinish error mattingApi null")
            }
        }
        return result
    }

    /**
     * The toast shows only when countDownNum is exactly 1, so each countdown that reaches 1 shows
     * it once; null or other values show nothing.
     */
    internal fun checkShowLevelLimitLockedToast(levelEffectInfo: LevelEffectInfo?) {
        LogWrapper.info(TAG, "checkShowLevelLimitLockedToast levelEffectInfo:$levelEffectInfo")
        if (levelEffectInfo != null && levelEffectInfo.countDownNum == 1L) {
            getToastService().showGravityToast(getSafeContextWrapper().getString(R.string.level_effect_limit_locked_tips), Gravity.CENTER, 0, 0, 0)
        }
    }

    /**
     * Like the matting check: true only for a null effect with the beauty API present, after
     * releasing the style-up render hold.
     */
    internal fun checkStyleUpWhenLockedEffectFinish(emojiEffect: EmojiEffect?) : Boolean {
        LogWrapper.warn(TAG, "checkStyleUpWhenLockedEffectFinish emojiEffect:$emojiEffect")
        if (emojiEffect == null ) {
            // 等级限制倒计时结束,释放特效渲染
            val styleupEffectRender = getInnerBeautyComponentApi()
            if (styleupEffectRender != null) {
                styleupEffectRender.holdOnStyleUpEffectRender(false)
                return true
            } else {
                LogWrapper.warn(TAG, "checkStyleUpWhenLockedEffectFinish error beautyComponentApi null")
            }
        }
        return false
    }

    /**
     * Only in BDGASSIST mode. Any earlier reporter is stopped first so at most one runs, and it
     * captures the repository value at start, which may be null.
     */
    private fun startOvoUseReport() {
        val beautyMode = getComponent()?.componentContext?.liveBeautyConfig?.beautyMode
        if (beautyMode != BeautyMode.BDGASSIST) return

        ovoUseReport?.stop()
        EffectOvoUseReport(userScope, getComponent(), emojiEffectRepositoryState.value, getBeautyOvoApi()).also {
            it.start()
            ovoUseReport = it
        }
    }

    /**
     * Each streaming value is only logged.
     */
    private fun collectStreamingFlag() {
        val context = getComponent()?.componentContext ?: return
        val streamingFlow = context.commonService.liveStatusService.streamingFlow
        context.scope.launch {
            streamingFlow.collectLatest { isStreaming ->
                LogWrapper.info(TAG, "[collectStreamingFlag] $isStreaming")
            }
        }
    }

    private fun getBeautyOvoApi(): IBeautyOvoApi? = getComponent()?.componentContext?.commonService?.beautyOvoApi

    private fun getInnerBeautyComponentApi() : IInnerBeautyComponentApi? {
        return getComponent()?.componentContext?.componentManager?.getInnerComponentApi(IInnerBeautyComponentApi::class.java)
    }

    /**
     *  切到主线程开始倒计时
     */
    internal suspend fun startLockedEffectUseTimerOnMainThread(lockedTypeLimitTime: Long, levelLimitMessage: String?, levelLimitType: Int) {
        // Android's CountDownTimer delivers its ticks on the thread it was built on, so
        // construction is moved to Main here.
        withContext(Dispatchers.Main) {
            startLockedEffectUseTimer(lockedTypeLimitTime, levelLimitMessage, levelLimitType)
        }
    }

    /**
     *  开始倒计时，调用方要保证在主线程
     */
    private suspend fun startLockedEffectUseTimer(lockedTypeLimitTime: Long, levelLimitMessage: String?, levelLimitType: Int) {
        LogWrapper.info(TAG, "[startLockedEffectUseTimer] lockedTypeLimitTime=$lockedTypeLimitTime levelLimitMessage=$levelLimitMessage levelLimitType=$levelLimitType")
        // Cancels any earlier countdown so only one runs; the switch to Main inside is a no-op
        // because the caller is already on Main.
        stopLockedEffectUseTimer()
        // 秒转毫秒，并额外多留 400ms
        val totalTimeInMillis = lockedTypeLimitTime * 1000 + 400
        lockEffectCountDownTimer = LockedEffectCountDownTimer(totalTimeInMillis, this, levelLimitType, levelLimitMessage).also {
            it.start()
        }
        LogWrapper.info(TAG, "[startLockedEffectUseTimer] totalTimeInMillis:$totalTimeInMillis lockEffectCountDownTimer:$lockEffectCountDownTimer")
    }

    /**
     * Can be called from any dispatcher because it switches to Main itself; it does nothing when
     * no timer is running.
     */
    suspend fun stopLockedEffectUseTimer() {
        LogWrapper.info(TAG,"[stopLockedEffectUseTimer] lockEffectCountDownTimer:$lockEffectCountDownTimer" )
        withContext(Dispatchers.Main) {
            cancelLockEffectTimer()
        }
    }

    /**
     * Nulls the field after cancelling, so a second call does nothing.
     */
    private fun cancelLockEffectTimer() {
        lockEffectCountDownTimer?.let {
            it.cancel()
            lockEffectCountDownTimer = null
        }
    }

    private fun stopOvoUseReport() {
        val beautyMode = getComponent()?.componentContext?.liveBeautyConfig?.beautyMode
        if (beautyMode == BeautyMode.BDGASSIST) {
            ovoUseReport?.stop()
        }
    }

    /**
     * optInt yields 0 when the key is absent, and params being null makes effectId null. Groups
     * are searched in order and the first group holding the effect wins. The found effect is
     * returned at once, before the launched application finishes, so a non-null result means
     * found, not applied.
     */
    private fun useEffect(eventParam: EventParam?, showPanelBlock: () -> Unit): ServerEffect? {
        val effectId = eventParam?.params?.optInt("effectId")
        coreEffectDataApi?.observeAllEffectGroups()?.value?.forEach { group ->
            val res = group.findEffectById(effectId)
            if (res != null) {
                LogWrapper.info(TAG, "[useEffectEvent] findRes:$res, group.bid:${group.bid}")
                // With no userScope nothing is applied, but the effect is still returned.
                userScope?.launch {
                    // 先设置提升特效bid，再应用特效
                    val repository = emojiEffectRepositoryState.value
                    repository?.setPromotionDialogEffectBid(group.bid)
                    val applyEffectCheckRes = repository?.canApplyEffect(res)
                    LogWrapper.info(TAG, "[useEffectEvent] applyEffectCheckRes:$applyEffectCheckRes")
                    // A failed check stops here without showing the panel, but the promotion bid
                    // set just above stays in the repository.
                    if (repository == null || applyEffectCheckRes != true) {
                        return@launch
                    }
                    repository.setInitEffectItemHeight(true)
                    repository.applyEffect(group, res)

                    // Runs only after applyEffect returns, so the panel opens with the effect
                    // already applied.
                    withContext(Dispatchers.Main) {
                        // 相当于通知主线程展示面板了
                        showPanelBlock.invoke()
                    }

                    // 提升面板提醒
                    val isAlreadyShowToast = getDefaultSharedPreferences().getBoolean("sp_key_effect_promotion_dialog_first_tips", false)
                    LogHelper.logBooleanValue("[useEffectEvent] isAlreadyShowToast:", TAG, isAlreadyShowToast)
                    // The flag is written before the toast, so the first-use tip appears once for
                    // as long as the preference is kept.
                    if (!isAlreadyShowToast) {
                        getDefaultSharedPreferences().edit().putBoolean("sp_key_effect_promotion_dialog_first_tips", true).apply()
                        getToastService().showToast(getSafeContextWrapper().getString(R.string.effect_promotion_first_tips))
                    }
                }
                return res
            }
        }

        return null
    }

    /**
     * Maps router cmd to handler; filled by initInjectEventHandler and read by both
     * getRouterInfoList and handleEvent.
     */
    private val eventHandlers = HashMap<Int, (Event?) -> Boolean>()

    private fun initInjectEventHandler() {
        // Passes an empty panel block, so CMD_2000 applies the effect without opening a panel and
        // succeeds whenever the effect id is found.
        eventHandlers[CMD_2000] = { event ->
            LogWrapper.info(TAG, "[initInjectEventHandler] dispatch event:$event")
            var isSuccess = false
            event?.eventParam?.let { eventParam ->
                // 使用事件参数中指定的特效
                useEffect(eventParam) {
                }?.let {
                    isSuccess = true
                }
            }
            isSuccess
        }
        // Needs both params and a fragment manager; a null event or param yields false, otherwise
        // the result of showPanelWithGroup.
        eventHandlers[CMD_2001] = { event ->
            LogWrapper.info(TAG, "[initInjectEventHandler] dispatch event:$event")
            event?.eventParam?.let { param ->
                KT.safeLet(param.params, param.fragmentManager) { _, fragmentManager ->
                    showPanelWithGroup(PanelShowParams(fragmentManager))
                }
            } ?: false
        }
        // Same body as CMD_2001.
        eventHandlers[CMD_2002] = { event ->
            LogWrapper.info(TAG, "[initInjectEventHandler] dispatch event:$event")
            event?.eventParam?.let { eventParam ->
                KT.safeLet(eventParam.params, eventParam.fragmentManager) { _, fragmentManager ->
                    showPanelWithGroup(PanelShowParams(fragmentManager))
                }
            } ?: false
        }
    }

    /**
     * 带组id的面板展示
     */
    fun showPanelWithGroup(params: PanelShowParams, forceGroupBid: String? = null): Boolean {
        // The module click is reported even when the show is skipped. A given forceGroupBid takes
        // priority over the pending promotion bid.
        LogWrapper.info(TAG, "[showPanel] params:$params, forceGroupBid:$forceGroupBid")
        val context = getComponent()?.componentContext
        val statisticsReport = context?.commonService?.statisticsReport
        statisticsReport?.reportFirstBeautyModuleClick(getSafeContextWrapper().getString(R.string.effect_module_report_name))
        val promotionDialogEffectBid = emojiEffectRepositoryFlow.value?.promotionDialogEffectBid
        LogWrapper.info(TAG, "[showPanel] promotionDialogEffectBid:$promotionDialogEffectBid")
        // DialogFragment.show commits a transaction, which throws once the manager has saved its
        // state, so the panel is skipped and the promotion bid is kept for a later show.
        return if (params.fragmentManager.isStateSaved) {
            LogWrapper.warn(TAG, "[showPanel] ignore, fragmentManager.isStateSaved=true")
            false
        } else {
            EmojiEffectViewPageDialogFragment(context, this,
                params.isDontShow, forceGroupBid ?: promotionDialogEffectBid
            ).show(
                params.fragmentManager, EmojiEffectViewPageDialogFragment::class.java.simpleName
            )
            // 清空提升特效bid
            emojiEffectRepositoryFlow.value?.setPromotionDialogEffectBid(null)
            true
        }
    }

    /**
     * Each call starts a new eagerly shared collector in userScope that lasts until the scope is
     * cancelled. Without a scope it returns a fixed false flow that never updates. A null effect
     * or one of type "atmosphere" maps to false; any other type maps to true.
     */
    fun isCommonEmojiFlow(): StateFlow<Boolean> {
        return (userScope ?: return MutableStateFlow(false)).let { scope ->
            emojiEffectRepositoryFlow.memberFlow(scope) { it.curEmojiEffectFlow }
                .map { emoji -> emoji != null && emoji.effectType != "atmosphere" }
                .stateIn(scope, SharingStarted.Eagerly, false)
        }
    }

    /**
     * Reports the current effect's isSelected; false when there is no repository or no current
     * effect.
     */
    fun isFocusViewDisabled() : Boolean {
        val disableShowFocusView = emojiEffectRepositoryState.value?.curEmojiEffectFlow?.value?.isSelected ?: return false
        LogHelper.logBooleanValue("disableShowFocusView: ", TAG, disableShowFocusView)
        return disableShowFocusView
    }

    /**
     * One RouterInfo per registered cmd, all pointing to IInnerEffectComponentApi; the list is
     * empty if called before initInjectEventHandler.
     */
    override fun getRouterInfoList(): List<RouterInfo>? {
        return eventHandlers.mapTo(ArrayList(eventHandlers.size)) { entry ->
            RouterInfo(
                entry.key,
                IInnerEffectComponentApi::class.java
            )
        }
    }

    /**
     * 按事件 cmd 分发到已注册的处理器，未注册的交给父类处理
     */
    override fun handleEvent(event: Event): Boolean {
        LogWrapper.info(TAG, "[dispatchEvent] event:$event")
        val handler = eventHandlers[event.cmd]
        return if (handler != null) {
            // A handler's false result is returned as is and does not fall through to the parent.
            handler(event)
        } else {
            super.handleEvent(event)
        }
    }

    /**
     * The scope and repository come first because parseUserConfig writes into the repository,
     * startLevelEffectHandle needs userScope, and startOvoUseReport captures the repository.
     */
    override suspend fun initDataComponent() {
        super.initDataComponent()
        createUserScope()
        parseUserConfig()
        collectLiveStage()
        startLevelEffectHandle()
        startOvoUseReport()
    }

    private fun initComponentDependencies(component: EffectComponent) {
        EffectOvoEffectCacheMappingManage(component.componentContext)
        videoEffectApi = component.componentContext.commonService.videoEffectService
        statisticsReport = EffectStatisticsReport(component.componentContext)
        // panelDialogCache wraps this repository, whose uid onUserChange updates.
        panelDialogCacheRepository = EffectPanelDialogCacheRepository()
        panelDialogCache = EffectPanelDialogCache(panelDialogCacheRepository)
    }

    /**
     * Dependencies are set before the collectors and handlers so that later initialisation can
     * read videoEffectApi and statisticsReport.
     */
    override fun attachComponent(component: EffectComponent) {
        super.attachComponent(component)
        initComponentDependencies(component)
        collectStopLivePreviewAgainReport()
        collectStreamingFlag()
        initInjectEventHandler()
    }

    override fun onComponentInit() {
        super.onComponentInit()
        resetState()
    }

    override fun onComponentRelease() {
        super.onComponentRelease()
        resetState()
    }

    /**
     * Writes the followed ids in iteration order, for example {"a","b"} as ["a","b"]. With no
     * repository, an empty array is written and replaces the stored favourites.
     */
    override fun updateComponentUserConfig() {
        super.updateComponentUserConfig()

        val jsonArray = JSONArray()
        emojiEffectRepositoryState.value?.followEffectIds?.forEachIndexed { index , followKey ->
            jsonArray.put(index, followKey)
        }
        getUserConfigJson()?.put("kFavoriteResourceConfigKey", jsonArray)
        LogWrapper.info(TAG, "[updateComponentUserConfig] jsonArray:$jsonArray")
    }

    /**
     * Collecting into a set drops duplicate keys; when there is no repository the array is
     * ignored.
     */
    private fun applyFavoriteResourceKeys(jsonArray: JSONArray) {
        emojiEffectRepositoryState.value?.let { repo ->
            repo.updateFollowEffectIds(mutableSetOf<String>().apply {
                for (i in 0 until jsonArray.length()) {
                    jsonArray.optString(i)?.let { key ->
                        add(key)
                    }
                }
            })
        }
    }

    /**
     * BDGASSIST mode reads and writes the flat JSON object; every other mode uses the regular one.
     */
    private fun getUserConfigJson(): JSONObject? = getComponent()?.componentContext?.commonService?.userConfigService?.let {
        if (getComponent()?.componentContext?.liveBeautyConfig?.beautyMode == BeautyMode.BDGASSIST) {
            it.yyDataFlatJsonObject
        } else {
            it.yyDataJsonObject
        }
    }

    /**
     * An empty config object is skipped, and any parse error is logged instead of thrown.
     */
    private fun parseUserConfig() {
        getComponent() ?: return
        try {
            getUserConfigJson()?.takeIf { json ->
                json.keys().hasNext()
            }?.optJSONArray("kFavoriteResourceConfigKey")?.let { jsonArray ->
                applyFavoriteResourceKeys(jsonArray)
            }
        } catch (e: Exception) {
            LogWrapper.exception(TAG, "[parseUserConfig] error:", e)
        }
    }

    @SuppressLint("CheckResult")
    internal fun resetEmojiEffect() {
        userScope?.launch {
            LogWrapper.info(TAG, "[resetEmojiEffect]")

            // The key ends in the current uid, so only this user's last emoji id is blanked.
            getDefaultSharedPreferences().edit().putString("sp_key_last_emoji_id_" + getComponent()?.componentContext?.commonService?.loginService?.uid, "").apply()

            // 重置特效的时候需要重置repo
            emojiEffectRepositoryFlow.value?.updateEmojiEffect(null)

            // Runs inside the launched coroutine, after the repository's effect has been cleared.
            stopLockedEffectUseTimer()
        } ?: LogWrapper.warn(TAG, "resetEmojiEffect onFinish error mUserScope null")
    }

    override fun detachComponent() {
        LogWrapper.info(TAG, "[onDestroy]")
        super.detachComponent()
        releaseOnUserDestroy()
    }

    /**
     * Releases all user-scoped state but does not rebuild it here; the panel cache is moved to the
     * new uid.
     */
    override fun onUserChange(beforeUid: Long?, afterUid: Long?) {
        super.onUserChange(beforeUid, afterUid)
        LogWrapper.info(TAG, "[onUserChange] beforeUid:$beforeUid, afterUid:$afterUid")
        releaseOnUserDestroy()
        panelDialogCacheRepository?.updateUid(afterUid)
    }

    /**
     * Favourites are re-read first, then true is emitted on the reload flow to subscribers present
     * at that moment.
     */
    fun afterReloadInitData() {
        LogWrapper.info(TAG, "[afterReloadInitData]")
        parseUserConfig()
        userScope?.launch {
            reloadFlow.emit(true)
        }
    }

    /**
     * The scope is cancelled first so its coroutines stop before the render and repository they
     * use are dropped. The timer is cancelled on the calling thread.
     */
    private fun releaseOnUserDestroy() {
        LogWrapper.info(TAG, "[onUserDestroy]")
        userScope?.cancel()
        userScope = null
        // repository实例销毁之前,先销毁render实例
        emojiEffectRender?.destroyEffect()
        emojiEffectRender = null
        emojiEffectRepositoryFlow.value = null
        getExternalEffectHandler()?.release()

        stopOvoUseReport()
        cancelLockEffectTimer()
    }

    /**
     * Keeps the repository and render instances; only their effect state is reset, unlike
     * releaseOnUserDestroy.
     */
    fun resetState() {
        LogWrapper.info(TAG, "[reset]")
        emojiEffectRepositoryFlow.value?.reset()
        emojiEffectRender?.destroyEffect()
    }

    /**
     * Does nothing when rendering is disabled or already released.
     */
    fun holdOnEmojiRender(holdOn: Boolean) {
        emojiEffectRender?.holdOn(holdOn)
    }

    override fun toString(): String {
        return TAG
    }

    companion object {
        private const val TAG = "EffectComponentViewModel"
        /**
         * Fallback period used by getMaxLockedTypeLimitTime when no rank config exists.
         */
        private const val DEFAULT_LOCK_TIME = 10L
    }
}

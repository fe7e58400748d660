/*
 * Keeps the green-screen matting state of a live room in StateFlows and turns the video effect
 * service's keying callbacks into suspend functions. On creation it collects the core beauty
 * groups and keeps only the entries of the "green_matting_setting" group as the setting resource
 * list. It also resolves a backup background path. Identification results land in hasGreenBgFlow,
 * and a non-null value there makes all three check methods skip their prompts until the live ends
 * and resets it. The check methods run identification, show a confirm or exit dialog on the main
 * thread, and on acceptance turn the switch on and open the setting dialog. Background lookups
 * resolve the last used or default resource from the same core groups and cache the hit.
 */
package tv.athena.live.beauty.component.matting.repository

import android.graphics.Color
import androidx.fragment.app.FragmentManager
import java.util.Arrays
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.component.matting.data.ColorOptType
import tv.athena.live.beauty.component.matting.data.GreenMattingParam
import tv.athena.live.beauty.component.matting.data.GreenMattingUsingParams
import tv.athena.live.beauty.component.matting.utils.GreenMattingBackupBgResUtil
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.GreenMattingConfig
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.matting.model.GreenMattingHistoryInfo
import tv.athena.live.beauty.ui.matting.model.GreenMattingSwitchInfo
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.getSafeFaceDelValue
import tv.athena.live.beauty.ui.matting.view.GreenMattingDialogManager
import tv.athena.live.beauty.utils.ContinuationHolder
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.greenmatting.IKeyingResultListener
import tv.athena.live.beauty.component.common.resourceAdapter
import tv.athena.live.beauty.component.common.videoEffectService

/**
 * 绿幕服务类
 */

class GreenMattingRepository(
    private val mScope: CoroutineScope,
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: MattingComponentViewModel?
) {
    /**
     * Null until updateSwitchInfo first runs. Its isEnabled value decides whether the check
     * methods skip their prompts and what reportSwitchState sends.
     */
    internal val switchInfoFlow = MutableStateFlow<GreenMattingSwitchInfo?>(null)
    /**
     * Filled only by the init collector through emitSettingResList. findParamNameConfigValue
     * searches it for min, max and default values.
     */
    internal val effectResListFlow = MutableStateFlow<List<ServerEffect>?>(null)
    /**
     * The parameter set in use. The two flows below are derived from its bgParams and
     * segmentParams members within mScope.
     */
    internal val usingParamsFlow = MutableStateFlow<GreenMattingUsingParams?>(null)
    val bgEffectParamsFlow = usingParamsFlow.memberFlowAsStateFlow(mScope) { bgParams }
    val segmentParamsFlow = usingParamsFlow.memberFlowAsStateFlow(mScope) { segmentParams }
    /**
     * Has three states: null means no identification has finished for the current live, and true
     * or false is the last result stored by startIdentify. hasIdentified reads it, and
     * resetHasGreenBg returns it to null.
     */
    private val hasGreenBgFlow = MutableStateFlow<Boolean?>(null)
    /**
     * Cleared by updateSwitchInfo(false); nothing else in this class writes it.
     */
    val bgPathFlow = MutableStateFlow<String?>(null)
    /**
     * Starts null. checkSetLastGreenMattingOpenSwitch suspends until updateHistoryInfo supplies a
     * value.
     */
    var historyInfoFlow: MutableStateFlow<GreenMattingHistoryInfo?> = MutableStateFlow(null)
    /**
     * Null means no colour pick mode has been chosen yet, which is the only case where
     * tryStartAutoGetBgColorIfNeed starts an automatic pick.
     */
    internal val colorOptTypeFlow = MutableStateFlow<ColorOptType?>(null)
    /**
     * Hit caches for the two background lookups. They are only ever assigned in this class, so
     * once set, a later change of history or of the core groups is not seen by the lookups.
     */
    private var lastBgResCache: Pair<EffectGroup, ServerEffect>? = null
    private var defaultBgResCache: Pair<EffectGroup, ServerEffect>? = null
    /**
     * Filled lazily by getBackupBgResPath. It stays null while the backup file cannot be produced,
     * so each call tries again.
     */
    var mBackupBgResPath: String? = null

    /**
     * Read-only views of the mutable flows above, so callers outside the module can observe state
     * but change it only through the update methods.
     */
    val curColorOptTypeFlow: StateFlow<ColorOptType?>
        get() = colorOptTypeFlow

    val curUsingParamsFlow: StateFlow<GreenMattingUsingParams?>
        get() = usingParamsFlow

    val curLiveHasGreenBgFlow: StateFlow<Boolean?>
        get() = hasGreenBgFlow

    val historyInfoStateFlow: StateFlow<GreenMattingHistoryInfo?>
        get() = historyInfoFlow

    val settingResListFlow: StateFlow<List<ServerEffect>?>
        get() = effectResListFlow

    val switchInfoStateFlow: StateFlow<GreenMattingSwitchInfo?>
        get() = switchInfoFlow

    private fun obtainResourceAdapter(): ResourceAdapter? {
        return componentContext.commonService?.resourceAdapter
    }

    private fun videoEffectService(): IVideoEffectService {
        return componentContext.commonService.videoEffectService
    }

    private fun obtainCoreEffectDataApi(): ICoreEffectDataApi? {
        return componentContext.coreEffectDataApi
    }

    init {
        LogWrapper.info(TAG, "init@${hashCode()}")
        // Runs as long as mScope lives, and each emission of the core groups rebuilds the list
        // from scratch. Entries from several groups with that bid are joined in group order, and
        // if the core API is absent the list stays null.
        mScope.launch {
            val coreEffectDataApi = obtainCoreEffectDataApi() ?: return@launch
            coreEffectDataApi.observeBeautyGroups()?.collect { groups ->
                val targetList = mutableListOf<ServerEffect>()
                groups?.forEach { group ->
                    if ("green_matting_setting" == group.bid) {
                        targetList.addAll(group.emoticonsList)
                    }
                }
                LogWrapper.info(TAG, "[mattingEffectDataFlow] core list.size:${groups?.size} targetList.size:${targetList.size}")
                emitSettingResList(targetList)
            }
        }
        // Resolves the backup path outside the constructor body; the thread it uses depends on the
        // dispatcher of mScope.
        mScope.launch {
            getBackupBgResPath()
        }
    }

    /**
     * Asks the matting effect repository whether a cover or 3D effect conflicts, letting it toast
     * when showToast is true. Either check returning true makes the result true. A missing view
     * model or repository gives null for both checks, so the result is false.
     */
    fun isMattingMutexWithEffect(showToast: Boolean = true): Boolean {
        val mutexWithCoverEffect = componentViewModel?.mattingEffectRepoFlow?.value?.checkIfMutexWithCoverEffect(
            null, showToast
        )
        val mutexWithThreeDimenEffect = componentViewModel?.mattingEffectRepoFlow?.value?.checkIfMutexWithThreeDimenEffect(
            null, showToast
        )
        if (mutexWithCoverEffect != true && mutexWithThreeDimenEffect != true) {
            return false
        }
        LogWrapper.info(
            TAG,
            "mattingMutexWithEffect ignore,mutexWithCoverEffect:${mutexWithCoverEffect} mutexWithThreeDimenEffect:${mutexWithThreeDimenEffect}"
        )
        return true
    }

    /**
     * 打开绿幕设置页
     */
    private fun openSettingDialog(fragmentManager: FragmentManager) {
        LogWrapper.info(TAG, "openGreenMattingSettingDialog")
        // Does nothing without a view model. The dialog manager receives fresh show parameters on
        // every call before it shows the dialog.
        componentViewModel?.let { viewModel ->
            val showParams = PanelShowParams(fragmentManager)
            viewModel.greenMattingDialogManager?.setDialogParams(showParams, componentContext, viewModel)
            viewModel.greenMattingDialogManager?.showSettingDialog()
        }
    }

    /**
     * 重置绿幕识别状态
     */
    private fun resetHasGreenBg() {
        LogWrapper.info(TAG, "resetCurLiveHasGreenMattingBg")
        // Makes hasIdentified false again, so the next check method runs identification anew.
        hasGreenBgFlow.value = null
    }

    /**
     * 开始画面识别，是否为绿幕背景
     */
    private suspend fun startIdentify(): Boolean {
        // Suspends until the keying callback fires. A missing keying API resumes with false at
        // once without touching hasGreenBgFlow, so callers see "no green background" while
        // hasIdentified stays false.
        return suspendCancellableCoroutine { cont ->
            val continuationHolder = ContinuationHolder<Boolean>(cont)
            val mattingKeyingApi = videoEffectService().getGreenMattingKeyingApi()
            if (null != mattingKeyingApi) {
                LogWrapper.info(TAG, "startGreenBgIdentify")
                mattingKeyingApi.startAutoKeyingRequest(
                    object : IKeyingResultListener {
                        override fun onStartRequest() {
                            LogWrapper.info(TAG, "startGreenBgIdentify onStartRequest:${this.hashCode()}")
                        }

                        override fun onResult(
                            r: Int,
                            g: Int,
                            b: Int,
                            i: Int,
                            score: Float,
                            posParams: IntArray?
                        ) {
                            val greenMattingConfig: GreenMattingConfig? =
                                obtainCoreEffectDataApi()!!.observeGreenMattingConfig().value
                            // A frame counts as green only if the score passes the configured
                            // threshold (0.35 when no config is present) and green exceeds both
                            // other channels. For example, score 0.5 with r=30, g=200, b=40 gives
                            // true, while the same colour with score 0.3 under the default gives
                            // false.
                            val isGreenMattingBg = score > (greenMattingConfig?.chromaScoreMin
                                ?: DEFAULT_CHROMA_SCORE) && g > maxOf(r, b)
                            LogWrapper.info(
                                TAG,
                                "startGreenBgIdentify onResult:$r,$g,$b,$i,$score isGreenMattingBg:$isGreenMattingBg posParams:${posParams?.let { Arrays.toString(it) }} greenMattingConfig=$greenMattingConfig"
                            )
                            // Stored before resuming, so hasIdentified is already true when the
                            // waiting caller continues.
                            hasGreenBgFlow.value = isGreenMattingBg
                            continuationHolder.continuation?.resume(isGreenMattingBg)
                        }

                        override fun toString(): String {
                            return "BgIdentify:${hashCode()}"
                        }
                    }
                )
            } else {
                continuationHolder.continuation?.resume(false)
                LogWrapper.error(TAG, "startGreenBgIdentify  error mattingKeyingApi null")
            }
        }
    }

    private fun reportSwitchState() {
        // Sends false when no switch info has been set yet.
        componentViewModel?.statisticsReport?.reportSwitchChange(
            switchInfoFlow.value?.isEnabled ?: false
        )
    }

    /**
     * Ending the live clears the identification so the next live starts unidentified. Both ending
     * and going on air report the current switch state.
     */
    fun onLiveStageChanged(liveStage: EntShowLiveStage) {
        LogWrapper.info(TAG, "onLiveStageChanged liveStage=$liveStage")
        if (liveStage is EntShowLiveStage.LiveEnded) {
            resetHasGreenBg()
            reportSwitchState()
        } else if (liveStage is EntShowLiveStage.OnAir) {
            reportSwitchState()
        }
    }

    /**
     * Emits a new list holding the same elements. Since StateFlow compares by equals, an emission
     * with the same contents in the same order does not reach collectors.
     */
    private suspend fun emitSettingResList(effects: List<ServerEffect>) {
        LogWrapper.debug(TAG, "[updateGreenMattingSettingResList] effects:$effects")
        val resultList = mutableListOf<ServerEffect>()
        resultList.addAll(effects)
        effectResListFlow.emit(resultList)
    }

    /**
     * Resolves to the colour picked by an automatic keying request as a "#rrggbb" string, or to
     * null when the keying API is missing. Unlike startIdentify, it stores nothing in
     * hasGreenBgFlow.
     */
    suspend fun startAutoGetBgColor(): String? {
        LogWrapper.info(TAG, "startAutoGetBgColor")
        return suspendCancellableCoroutine { cont ->
            val continuationHolder = ContinuationHolder<String?>(cont)
            val mattingKeyingApi = videoEffectService().getGreenMattingKeyingApi()
            if (null != mattingKeyingApi) {
                LogWrapper.info(TAG, "startAutoGetBgColor")
                mattingKeyingApi.startAutoKeyingRequest(
                    object : IKeyingResultListener {
                        override fun onStartRequest() {
                            LogWrapper.info(TAG, "startAutoGetBgColor onStartRequest:${this.hashCode()}")
                        }

                        override fun onResult(
                            r: Int,
                            g: Int,
                            b: Int,
                            i: Int,
                            score: Float,
                            posParams: IntArray?
                        ) {
                            // Packs the channels into an ARGB int and drops the first two hex
                            // digits, which hold the alpha byte. For example, i=255, r=0, g=255,
                            // b=0 gives 0xFF00FF00, then "ff00ff00", then "#00ff00".
                            val hexColor = "#" + Integer.toHexString(
                                Color.argb(
                                    i,
                                    r,
                                    g,
                                    b
                                )
                            ).substring(2)
                            continuationHolder.continuation?.resume(hexColor)
                            LogWrapper.info(
                                TAG,
                                "startAutoGetBgColor onResult:$r,$g,$b,$i,$score hexColor:$hexColor posParams:${posParams?.let { Arrays.toString(it) }}"
                            )
                        }

                        override fun toString(): String {
                            return "startAutoGetBgColor:${this.hashCode()}"
                        }
                    }
                )
            } else {
                continuationHolder.continuation?.resume(null)
                LogWrapper.error(TAG, "startAutoGetBgColor  error mattingKeyingApi null")
            }
        }
    }

    /**
     * Works like the automatic pick but keys at the given position. The result pairs the colour
     * string with the position array the callback reports, and is null when the API is missing or
     * the conversion throws.
     */
    suspend fun startManualGetBgColor(posParams: IntArray): Pair<String, IntArray?>? {
        LogWrapper.info(TAG, "startManualGetBgColor posParams:${Arrays.toString(posParams)}")
        return suspendCancellableCoroutine { cont ->
            val continuationHolder = ContinuationHolder<Pair<String, IntArray?>?>(cont)
            val mattingKeyingApi = videoEffectService().getGreenMattingKeyingApi()
            if (null != mattingKeyingApi) {
                LogWrapper.info(TAG, "startManualGetBgColor")
                mattingKeyingApi.startManualKeyingRequest(
                    posParams,
                    object : IKeyingResultListener {
                        override fun onStartRequest() {
                            LogWrapper.info(TAG, "startManualGetBgColor onStartRequest:${this.hashCode()}")
                        }

                        override fun onResult(
                            r: Int,
                            g: Int,
                            b: Int,
                            i: Int,
                            score: Float,
                            posParams: IntArray?
                        ) {
                            // Any exception from the conversion still resumes the caller, with
                            // null, so the suspended coroutine is not left waiting.
                            try {
                                val hexColor = "#" + Integer.toHexString(
                                    Color.argb(
                                        i,
                                        r,
                                        g,
                                        b
                                    )
                                ).substring(2)
                                continuationHolder.continuation?.resume(Pair(hexColor, posParams))
                                LogWrapper.info(
                                    TAG,
                                    "startManualGetBgColor onResult:$r,$g,$b,$i,$score hexColor:$hexColor posParams:${posParams?.let { Arrays.toString(it) }}"
                                )
                            } catch (e: Exception) {
                                continuationHolder.continuation?.resume(null)
                                LogWrapper.error(
                                    TAG,
                                    "startManualGetBgColor onResult:$r,$g,$b,$i,$score exception:${e.localizedMessage} posParams:${posParams?.let { Arrays.toString(it) }}"
                                )
                            }
                        }

                        override fun toString(): String {
                            return "startManualGetBgColor:${this.hashCode()}"
                        }
                    }
                )
            } else {
                continuationHolder.continuation?.resume(null)
                LogWrapper.error(TAG, "startManualGetBgColor  error mattingKeyingApi null")
            }
        }
    }

    /**
     * Acts only while no colour pick mode is set. The mode becomes AI_GET_COLOR before the
     * request, so a second call made while this one waits returns early.
     */
    suspend fun tryStartAutoGetBgColorIfNeed() {
        if (colorOptTypeFlow.value != null) {
            LogWrapper.info(TAG, "tryStartAutoGetBgColorIfNeed  ignore curColorOptType:${colorOptTypeFlow.value}")
            return
        }
        LogWrapper.info(TAG, "tryStartAutoGetBgColorIfNeed startAutoGetBgColor")
        updateCurColorOptType(ColorOptType.AI_GET_COLOR)
        startAutoGetBgColor()
    }

    fun updateCurColorOptType(optType: ColorOptType?) {
        LogWrapper.info(TAG, "updateCurColorOptType optType:${optType}")
        colorOptTypeFlow.value = optType
    }

    /**
     * Writes into the current params object through updateUseParam. When no params have been set
     * yet, the change is only logged and dropped.
     */
    suspend fun updateCurUsingGreenMattingParam(
        paramName: String,
        effectParam: GreenMattingParam
    ) {
        LogWrapper.info(
            TAG,
            "[updateCurUsingGreenMattingParam] paramName:$paramName effectParam:${effectParam}"
        )
        usingParamsFlow.value?.updateUseParam(paramName, effectParam) ?: run {
            LogWrapper.error(
                TAG,
                "[updateCurUsingGreenMattingParam] paramName:$paramName error paramsFlow null"
            )
        }
    }

    suspend fun updateUsingParamsFlow(usingParams: GreenMattingUsingParams?) {
        LogWrapper.info(TAG, "[updateCurUsingGreenMattingParamsFlow] usingParams:${usingParams}")
        usingParamsFlow.emit(usingParams)
    }

    fun updateHistoryInfo(info: GreenMattingHistoryInfo) {
        LogWrapper.info(
            TAG, "updateGreenMattingHistoryInfo new:$info old:${historyInfoFlow.value}}"
        )
        historyInfoFlow.value = info
    }

    /**
     * Turning the switch off also clears the background path; turning it on leaves the path as it
     * was.
     */
    fun updateSwitchInfo(hasGreenMatting: Boolean) {
        LogWrapper.info(
            TAG,
            "updateGreenMattingSwitchInfo hasGreenMatting:$hasGreenMatting" +
                    " updateGreenMattingSwitchInfo:" +
                    switchInfoFlow.value
        )
        val switchInfo = GreenMattingSwitchInfo(hasGreenMatting)
        switchInfoFlow.value = switchInfo
        if (!hasGreenMatting) {
            bgPathFlow.value = null
        }
    }

    /**
     * Returns false without prompting when the switch is already on, when identification already
     * happened for this live, or when the effect is neither a video nor an image resource. For
     * those two types it identifies the frame and shows the confirm dialog only if a green
     * background is found. Acceptance turns the switch on and opens settings, and the dialog
     * result is returned.
     */
    suspend fun checkLiveRoomHasGreenBg(mattingEffect: MattingEffect, fragmentManager: FragmentManager): Boolean? {
        val hasIndentify = hasIdentified()
        LogWrapper.info(TAG, "checkLiveRoomHasGreenBg mattingEffect=$mattingEffect hasIndentify=$hasIndentify")
        if (switchInfoFlow.value?.isEnabled == true || hasIndentify) {
            LogWrapper.info(TAG, "checkLiveRoomHasGreenBg already has green matting or hasIndentify, ignore")
            return false
        }
        if (mattingEffect.type == MattingResType.VIDEO_RES || mattingEffect.type == MattingResType.IMAGE_RES) {
            if (startIdentify()) {
                // Dialog code runs on Dispatchers.Main. The async block followed directly by await
                // just runs that block in this context and waits for its result.
                return withContext(Dispatchers.Main) {
                    val showResult = async {
                        componentViewModel?.statisticsReport?.reportDialogShow(1)
                        GreenMattingDialogManager.showMattingConfirmDialog(
                            fragmentManager,
                            obtainResourceAdapter()
                        )
                    }.await()
                    if (showResult == true) {
                        updateSwitchInfo(true)
                        openSettingDialog(fragmentManager)
                    }
                    showResult
                }
            } else {
                return false
            }
        }
        return false
    }

    /**
     * @return 0代表未展示弹框，1代表展示弹框了但用户未开启，2代表展示弹框了且用户开了开关
     */
    suspend fun checkLiveRoomNotHasGreenBg(fragmentManager: FragmentManager): Int {
        // Mirrors checkLiveRoomHasGreenBg. The exit dialog appears only when identification finds
        // no green background, and that includes the case of a missing keying API.
        val hasIndentify = hasIdentified()
        LogWrapper.info(TAG, "checkLiveRoomNotHasGreenBg hasIndentify:$hasIndentify")
        if (switchInfoFlow.value?.isEnabled == true || hasIndentify) {
            LogWrapper.info(TAG, "checkLiveRoomNotHasGreenBg already has green matting or hasIndentify,ignore")
            return 0
        }
        if (!startIdentify()) {
            return withContext(Dispatchers.Main) {
                val showResult = async {
                    componentViewModel?.statisticsReport?.reportDialogShow(0)
                    GreenMattingDialogManager.showMattingExitDialog(
                        fragmentManager,
                        obtainResourceAdapter()
                    )
                }.await()
                if (showResult == true) {
                    updateSwitchInfo(true)
                    openSettingDialog(fragmentManager)
                    2
                } else {
                    1
                }
            }
        } else {
            return 0
        }
    }

    /**
     * Every path returns false; the work done here is the side effect. When nothing was identified
     * and the switch is off, it waits for history info. If the last live had the switch on, it
     * turns the switch on again, identifies the frame, and shows a toast when no green background
     * is found. A conflicting cover or 3D effect stops it before any of this.
     */
    suspend fun checkSetLastGreenMattingOpenSwitch(fragmentManager: FragmentManager): Boolean {
        val hasIndentify = hasIdentified()
        val isCurAlreadyOpen = switchInfoFlow.value?.isEnabled == true
        LogWrapper.info(
            TAG,
            "checkSetLastGreenMattingOpenSwitch histotyInfo:${historyInfoFlow.value} hasIndentify=$hasIndentify isCurAlreadyOpen=$isCurAlreadyOpen"
        )
        if (isMattingMutexWithEffect()) {
            LogWrapper.info(TAG, "checkSetLastGreenMattingOpenSwitch mattingMutexWithEffect ignore")
            return false
        }
        if (!hasIndentify && !isCurAlreadyOpen) {
            // Suspends here until updateHistoryInfo sets a non-null value; without such a call the
            // coroutine stays suspended.
            historyInfoFlow.first { it != null }
            val lastMattingSwitch = historyInfoFlow.value?.lastGreenMattingSwitch == true
            if (lastMattingSwitch) {
                // The switch is turned on before identification runs, so it stays on even when the
                // toast reports no green background.
                updateSwitchInfo(true)
                val curLiveHasGreemBg = startIdentify()
                LogWrapper.info(
                    TAG,
                    "checkSetLastGreenMattingOpenSwitch histotyInfo:$historyInfoFlow curLiveHasGreemBg=$curLiveHasGreemBg"
                )
                if (!curLiveHasGreemBg) {
                    toastService.showGravityToast(
                        safeContextWrapper.getString(R.string.green_matting_bg_not_found_tip), 17, 0, 0, 0
                    )
                }
            }
        }
        return false
    }

    private fun hasIdentified(): Boolean {
        return hasGreenBgFlow.value != null
    }

    /**
     * Returns the cached hit first. Otherwise it scans every entry of every core group for the id
     * saved in history, and on duplicate ids the last match wins. A miss is not cached, so the
     * next call scans again.
     */
    private fun findLastGreenMattingBgRes(): Pair<EffectGroup, ServerEffect>? {
        lastBgResCache?.let { res ->
            LogWrapper.info(TAG, "[findLastGreenMattingBgRes] use cache:${res}")
            return res
        }
        var targetGreenMattingBgRes: ServerEffect? = null
        var effectGroup: EffectGroup? = null
        val lastBgResId = historyInfoFlow.value?.lastGreenMattingBgResId
        if (lastBgResId != null) {
            val coreGroups = obtainCoreEffectDataApi()?.observeBeautyGroups()?.value
            coreGroups?.forEach { group ->
                group.emoticonsList?.forEach { res ->
                    if (res.id == lastBgResId.toInt()) {
                        targetGreenMattingBgRes = res
                        effectGroup = group
                    }
                }
            }
        }
        LogWrapper.info(
            TAG,
            "[findLastGreenMattingBgRes] targetGreenMattingBgRes:${targetGreenMattingBgRes} effectGroup:$effectGroup"
        )
        if (targetGreenMattingBgRes != null && effectGroup != null) {
            val res = Pair(effectGroup!!, targetGreenMattingBgRes!!)
            lastBgResCache = res
            return res
        }
        return null
    }

    /**
     * Applies nothing itself; it only picks a resource. The boolean is false for the last used
     * background and true for the default one. If neither exists, it returns null, null and false.
     */
    fun applyDefaultGreenMattingBgRes(): Triple<EffectGroup?, ServerEffect?, Boolean> {
        val lastGreenMattingBgRes = findLastGreenMattingBgRes()
        if (lastGreenMattingBgRes != null) {
            LogWrapper.info(
                TAG,
                "[applyDefaultGreenMattingBgRes] use lastGreenMattingBgRes:${lastGreenMattingBgRes}"
            )
            return Triple(lastGreenMattingBgRes.first, lastGreenMattingBgRes.second, false)
        }
        defaultBgResCache?.let { res ->
            LogWrapper.info(TAG, "[applyDefaultGreenMattingBgRes] use cache")
            return Triple(res.first, res.second, true)
        }
        LogWrapper.info(TAG, "[applyDefaultGreenMattingBgRes] start search")
        var isDefault = false
        var defaultGreenMattingBgRes: ServerEffect? = null
        var effectGroup: EffectGroup? = null
        val coreGroups = obtainCoreEffectDataApi()?.observeBeautyGroups()?.value
        // Takes entries flagged with defaultGreenMattingBg == 1. When several are flagged, the
        // last one in group order wins, both in the result and in the cache.
        coreGroups?.forEach { group ->
            group.emoticonsList?.forEach { res ->
                if (res.defaultGreenMattingBg == 1) {
                    defaultGreenMattingBgRes = res
                    effectGroup = group
                    defaultBgResCache = Pair(effectGroup!!, defaultGreenMattingBgRes!!)
                    isDefault = true
                }
            }
        }
        LogWrapper.info(
            TAG,
            "[applyDefaultGreenMattingBgRes] defaultGreenMattingBgRes:${defaultGreenMattingBgRes} effectGroup:$effectGroup isDefault=$isDefault"
        )
        return Triple(effectGroup, defaultGreenMattingBgRes, isDefault)
    }

    /**
     * Delegates to the current params. The result is null when no params are set or none match the
     * name and topic type.
     */
    fun findGreenMattingParam(paramName: String, topicType: String): GreenMattingParam? {
        val effectParam = usingParamsFlow.value?.findCurUsingParam(paramName, topicType)
        return effectParam ?: null
    }

    /**
     * Finds the setting entry with the given topic name and type, and returns its min, max and
     * default (getSafeFaceDelValue) values as strings. The error log runs both when the list is
     * null and when no entry matches, and both cases return null.
     */
    fun findParamNameConfigValue(
        paramName: String,
        topicType: String
    ): Triple<String, String, String>? {
        effectResListFlow.value?.let { effectRes ->
            effectRes.find { it.topicName == paramName && it.topicType == topicType }?.let {
                val result = Triple(
                    it.minValue.toString(),
                    it.maxValue.toString(),
                    it.getSafeFaceDelValue().toString()
                )
                LogWrapper.info(
                    TAG,
                    "[findParamNameConfigValue] paramName=$paramName topicType=$topicType result=$result"
                )
                return result
            }
        } ?: run {
            LogWrapper.error(TAG, "[findParamNameConfigValue] error list null paramName=$paramName")
        }
        LogWrapper.info(
            TAG,
            "[findParamNameConfigValue] paramName=$paramName topicType=$topicType result=null"
        )
        return null
    }

    /**
     * Returns the cached path when it is set. Otherwise it uses an existing backup file, or copies
     * one and checks again. When the copy does not produce the file, it returns null and leaves
     * the cache empty.
     */
    fun getBackupBgResPath(): String? {
        LogWrapper.info(TAG, "getBackupBgResPath mBackupBgResPath:$mBackupBgResPath ")
        if (mBackupBgResPath != null) {
            return mBackupBgResPath
        }
        if (GreenMattingBackupBgResUtil.isBackupFileExists()) {
            LogWrapper.info(TAG, "getBackupBgResPath checkResPathExist true,mBackupBgResPath:$mBackupBgResPath ")
            mBackupBgResPath = GreenMattingBackupBgResUtil.getBackupFilePath()

        } else {
            LogWrapper.info(TAG, "getBackupBgResPath copyAssetResIfNeed,mBackupBgResPath:$mBackupBgResPath ")
            GreenMattingBackupBgResUtil.copyBackupBgResIfNeeded()
            if (GreenMattingBackupBgResUtil.isBackupFileExists()) {
                mBackupBgResPath = GreenMattingBackupBgResUtil.getBackupFilePath()

            } else {
                LogWrapper.error(TAG, "getBackupBgResPath copyAsset failed,mBackupBgResPath:$mBackupBgResPath ")
            }
        }
        return mBackupBgResPath
    }

    private companion object {
        private const val TAG = "GreenMattingRepository"

        /**
         * 判定为绿幕背景的分数阈值
         */
        private const val DEFAULT_CHROMA_SCORE = 0.35f
    }
}

/*
 * Backs the beauty-effect pager panel by reading repositories held by the shared component view
 * model and forwarding panel actions to them. Slider drags go through
 * changeCurEditFaceBeautyParamProgress, which updates the item's curPercent. A release then calls
 * endEditItemOnChange, which compares curPercent with lastPercent to choose statistics reports and
 * body-parameter tips, then sets lastPercent to curPercent. The init block keeps
 * beautyEffectUpdating in step with the server or downloaded effect lists, depending on beauty
 * mode. updateEffectListConfig and ensureFetchFinish let callers start the effect list refresh and
 * wait for it to finish.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.component.beauty.edit.EditEffectItemRepository
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.tempdata.IEffectConfigStatus
import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectTipsRepository
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.utils.memberFlowAsStateFlow
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.beauty.component.common.effectConfigStatus
import tv.athena.live.beauty.component.common.effectTipsRepository

/**
 * Takes the component context and the shared component view model; every repository this class
 * uses is read from one of these two on each access.
 */
class BeautyEffectViewPageViewModel(
    private val beautyComponentContext: BeautyComponentContext,
    private val componentViewModel: BeautyComponentViewModel,
) : ViewModel() {

    companion object {
        private const val TAG = "BeautyEffectViewPageViewModel"
    }

    /**
     * 当前 Tab 页
     */
    var selectedTabIndex: Int? = null

    /**
     * 当前编辑美颜效果项
     */
    val curEditEffectItem: StateFlow<EditEffectItem?> =
        editEffectItemRepositoryFlow.memberFlowAsStateFlow(viewModelScope) { currentEffectItem }

    /**
     * 美颜更新状态
     */
    private val _beautyEffectUpdating = MutableStateFlow(false)

    /**
     * Read-only view of _beautyEffectUpdating for the UI; only the init block below writes to it.
     */
    val beautyEffectUpdating: StateFlow<Boolean>
        get() = _beautyEffectUpdating

    /**
     * The coroutine only reads _beautyEffectUpdating, which is declared above, and getter-only
     * properties, which have no backing field, so reading them before their declaration works.
     */
    init {
        viewModelScope.launch {
            val beautyMode = beautyComponentContext.liveBeautyConfig.beautyMode
            LogWrapper.info(TAG, "beautyMode:$beautyMode")
            // Only YY mode reacts to newBeautyStateFlow; every other mode watches the downloaded
            // list for the lifetime of the view model.
            if (beautyMode == BeautyMode.YY) {
                //YY直播切换美颜样式，更新美颜状态
                var beautyEffectUpdateJob: Job? = null
                // Each emission cancels the previous inner collector before starting a new one, so
                // only the list for the latest isNewBeauty value can set the flag; without the
                // cancel, two collectors could overwrite each other.
                componentViewModel.newBeautyStateFlow.collect { isNewBeauty: Boolean ->
                    LogWrapper.info(TAG, "switchNewBeautyStateFlow, isNewBeauty:$isNewBeauty")
                    beautyEffectUpdateJob?.cancel()
                    beautyEffectUpdateJob = viewModelScope.launch {
                        val beautyStateFlow =
                            if (isNewBeauty) coreEffectDataApi.observeServerEffects() else {
                                coreEffectDataApi.observeDownloadedEffects()
                            }
                        beautyStateFlow.collect { list ->
                            val isNullOrEmpty: Boolean = list.isNullOrEmpty()
                            LogWrapper.info(TAG, "isNullOrEmpty:$isNullOrEmpty")
                            // The flag is true exactly when the list has at least one entry; a
                            // null or empty list sets it to false.
                            _beautyEffectUpdating.value = !isNullOrEmpty
                        }
                    }
                }
            } else {
                // Non-YY modes always use the downloaded effect list, with the same non-empty rule
                // as above.
                coreEffectDataApi.observeDownloadedEffects().collect { list ->
                    val isNullOrEmpty: Boolean = list.isNullOrEmpty()
                    LogWrapper.info(TAG, "simpleFaceEffectListFlow, isNullOrEmpty:$isNullOrEmpty")
                    _beautyEffectUpdating.value = !isNullOrEmpty
                }
            }
        }
    }

    /**
     * 当前滤镜妆容效果（普通滤镜）
     */
    val curCommonFilterEffect: StateFlow<FilterEffect.CommonEffect?> =
        filterEffectRepositoryFlow.memberFlowAsStateFlow(viewModelScope) { commonEffectFlow }

    /**
     * 当前滤镜妆容效果（风格滤镜）
     */
    val curStyleFilterEffect: StateFlow<FilterEffect.StyleUpEffect?> =
        filterEffectRepositoryFlow.memberFlowAsStateFlow(viewModelScope) { styleUpEffectFlow }


    /**
     * These getters re-read the component view model on every access, so a repository can be null
     * until it is published and can change afterwards; callers use ?. and silently do nothing
     * while it is null.
     */
    private val filterEffectRepositoryFlow
        get() = componentViewModel.filterEffectRepositoryFlow

    private val filterEffectRepository: FilterEffectRepository?
        get() = filterEffectRepositoryFlow.value

    private val editEffectItemRepositoryFlow: StateFlow<EditEffectItemRepository?>
        get() = componentViewModel.editEffectItemRepository

    private val editEffectItemRepository: EditEffectItemRepository?
        get() = editEffectItemRepositoryFlow.value

    private val statisticsReport: BeautyStatisticsReport?
        get() = componentViewModel.beautyStatisticsReport

    private val effectTipsRepository: EffectTipsRepository
        get() = beautyComponentContext.commonService.effectTipsRepository

    val effectConfigStatus2: StateFlow<IEffectConfigStatus>
        get() = beautyComponentContext.commonService.effectConfigStatus

    private val coreEffectDataApi: ICoreEffectDataApi
        get() = beautyComponentContext.coreEffectDataApi

    private val beautyEffectRepository: BeautyEffectRepository?
        get() = componentViewModel.beautyEffectRepositoryFlow.value

    private val faceEffectRepository: FaceEffectRepository?
        get() = componentViewModel.faceEffectRepository.value

    private val bodyEffectManage: BodyEffectManage?
        get() = componentViewModel.bodyEffectManage.value

    /**
     * 当前面部美颜效果的显示名称
     */
    fun getCurFaceEffectName(): String {
        // A missing face effect, or one marked as no effect, gives the "original" string;
        // otherwise the effect name is formatted into the display string.
        return faceEffectRepository?.curFaceEffect?.value?.let { faceEffect ->
            LogWrapper.info("FaceEffectRepository", " name=${faceEffect.name} ")
            if (faceEffect.isNoEffect()) {
                safeContextWrapper.getString(R.string.beauty_face_effect_original)
            } else {
                safeContextWrapper.getString(R.string.beauty_face_effect_name, faceEffect.name)
            }
        } ?: safeContextWrapper.getString(R.string.beauty_face_effect_original)
    }

    /**
     * 应用精美滤镜效果
     */
    fun applyFilter(isStyle: Boolean, isAdjustFilter: Boolean) {
        // Forwards to reportEffect on the filter repository, and does nothing if that repository
        // is not yet available.
        filterEffectRepository?.reportEffect(isStyle, isAdjustFilter)
    }

    /**
     * Suspends until the face repository has reset its effect, and returns at once if there is no
     * face repository.
     */
    suspend fun reloadFaceEffects() {
        // 重置面部美颜信息
        faceEffectRepository?.resetFaceEffect()
    }


    /**
     * 更新 Effect资源文件的配置列表
     */
    fun updateEffectListConfig(scope: CoroutineScope) {
        // The refresh runs only when there is no current live repository; otherwise the update
        // status is cleared at once and nothing is fetched.
        if (beautyComponentContext.currentLiveRepository() == null) {
            scope.launch {
                LogWrapper.info(TAG, "[updateEffectListConfig] start==")
                componentViewModel.updateBeautyEffectUpdateStatus(true)
                // The fetches run concurrently as async children of the caller's scope and are
                // awaited in list order. Three are always added and two more unless the mode is
                // BDGASSIST, so the logged size is 3 or 5.
                val updateEffectDeffer = mutableListOf<Deferred<*>>()
                coreEffectDataApi.run {
                    updateEffectDeffer.add(scope.async { fetchServerEffects() })
                    updateEffectDeffer.add(scope.async { fetchEffectGroups() })
                    updateEffectDeffer.add(scope.async { fetchLocalEffectGroups() })
                    if (beautyComponentContext.liveBeautyConfig.beautyMode != BeautyMode.BDGASSIST) {
                        updateEffectDeffer.add(scope.async { loadServerEffects() })
                        updateEffectDeffer.add(scope.async { loadEffectGroups() })
                    }
                }
                updateEffectDeffer.forEach {
                    // An exception from any await leaves this coroutine here, so the status reset
                    // and the calls after the loop run only when every fetch completes.
                    it.await()
                }
                componentViewModel.updateBeautyEffectUpdateStatus(false)
                LogWrapper.info(TAG, "[updateEffectListConfig] updateEffectDeffer.size:${updateEffectDeffer.size}, end==")
                // Runs only after every fetch has finished and the update status has been cleared.
                componentViewModel.updateUserOvoDataManage()
            }
        } else {
            componentViewModel.updateBeautyEffectUpdateStatus(false)
        }
    }

    /**
     * Tells the common service whether the panel detail is showing; hiding the panel also clears
     * an active too-high body tip.
     */
    fun onPanelVisibilityChanged(visible: Boolean) {
        beautyComponentContext.commonService.showPanelDetail(
            visible, PanelDetailFragmentType.BeautyEffectViewPageDialog
        )
        if (!visible && effectTipsRepository.bodyParamsTooHigh.value) {
            effectTipsRepository.removeTips(
                TipsType.BodyParamsTooHigh.apply {
                    paramName = curEditEffectItem.value?.paramName
                }
            )
        }
    }

    /**
     * 修改当前编辑美颜效果参数进度
     */
    suspend fun changeCurEditFaceBeautyParamProgress(progress: Float) {
        // Dragging with no item selected is ignored.
        val editEffectItem = curEditEffectItem.value ?: return
        val lastProgress = editEffectItem.curPercent
        LogWrapper.log(
            TAG,
            "[changeCurEditFaceBeautyParamProgress] edit to progress:$progress, pre:$lastProgress"
        )
        // Equal progress skips repository work and the emit, so repeated slider callbacks with the
        // same value do nothing.
        if (progress == lastProgress) return

        // Beauty items only update the beauty repository, body items notify the face repository
        // and update the body manager, and all other items only notify the face repository.
        when {
            editEffectItem.isBeauty -> {
                beautyEffectRepository?.updateParamsValue(editEffectItem.paramName, progress)
            }

            editEffectItem.isBody -> {
                faceEffectRepository?.onChangeEditItemProgress(editEffectItem)
                bodyEffectManage?.updateParamValue(editEffectItem.paramName, progress)
            }

            else -> {
                faceEffectRepository?.onChangeEditItemProgress(editEffectItem)
            }
        }
        // curPercent and the emitted value change only after the repository call. lastPercent is
        // left untouched until endEditItemOnChange, so the release can compare the two.
        editEffectItem.curPercent = progress
        editEffectItem.emitCurValue(progress)
    }

    /**
     * 精美滤镜效果滑动调节
     * @param isStyle 是否是[FilterEffect.StyleUpEffect]
     */
    fun setFilterProgress(progress: Float, isStyle: Boolean) {
        // isStyle picks the style filter's value rather than the common filter's; this does
        // nothing when the filter repository is absent.
        filterEffectRepository?.updateCurFilterValue(progress, isStyle)
    }

    /**
     * 妆容效果滑动调节
     */
    fun setCommonFilterProgress(progress: Float) {
        // Changes only the makeup value of the current filter; this does nothing when the filter
        // repository is absent.
        filterEffectRepository?.updateCurMakeUpValue(progress)
    }

    /**
     * 对身材编辑项进行处理
     */
    private fun handleBodyEdit(paramName: String?, curPercent: Float) {
        // Below 0.8, any showing too-high tip is removed and slim or long-leg items get their
        // first-use guide. At 0.8 or above, slim and long-leg items get the too-high tip only
        // while their preference flag is unset, otherwise their guide, and other body params
        // always get the too-high tip. Example: SlimBodyIntensity at 0.85 with the flag unset adds
        // BodyParamsTooHigh, and at 0.5 it adds SlimFirstUseGuide.
        LogWrapper.info(TAG, "[handleBodyEdit] paramName:$paramName, curPercent:$curPercent")
        val isSlimBodyOrLongLeg = paramName == "SlimBodyIntensity"
                || paramName == "LongLegIntensity"
        if (curPercent < 0.8f) {
            effectTipsRepository.apply {
                if (isTipsShowing(TipsType.BodyParamsTooHigh)) {
                    removeTips(
                        TipsType.BodyParamsTooHigh.also {
                            it.paramName = paramName
                        }
                    )
                }
                if (isSlimBodyOrLongLeg) {
                    addTips(
                        if (paramName == "SlimBodyIntensity") TipsType.SlimFirstUseGuide else TipsType.LongLegFirstUseGuide
                    )
                }
            }
        } else {
            if (isSlimBodyOrLongLeg) {
                // The key is suffixed with paramName, so each parameter has its own flag, and the
                // flag is only read here.
                val hasTooHighTip = getDefaultSharedPreferences().getBoolean(
                    "sp_key_body_param_too_high_pre_key_" + paramName, false
                )
                LogWrapper.info(TAG, "[handleBodyEdit] paramName:$paramName, check hasTooHighTip:$hasTooHighTip")
                if (!hasTooHighTip) {
                    effectTipsRepository.addTips(
                        TipsType.BodyParamsTooHigh.also { it.paramName = paramName }
                    )
                } else {
                    if (paramName == "SlimBodyIntensity") {
                        effectTipsRepository.addTips(
                            TipsType.SlimFirstUseGuide
                        )
                    } else if (paramName == "LongLegIntensity") {
                        effectTipsRepository.addTips(
                            TipsType.LongLegFirstUseGuide
                        )
                    }
                }
            } else {
                val preTips = TipsType.BodyParamsTooHigh
                effectTipsRepository.apply {
                    preTips.paramName = paramName
                    addTips(preTips)
                }
            }
        }
    }

    /**
     * 结束编辑项调节
     */
    fun endEditItemOnChange() {
        // Called when a drag ends; with no selected item nothing is reported and lastPercent is
        // not touched.
        val editEffectItem: EditEffectItem = curEditEffectItem.value ?: return
        LogWrapper.info(
            TAG, "endEditItemOnChange: title=${editEffectItem.title}" +
                    ", isMixedType=${editEffectItem.isMixedConfig}" +
                    ", paramName:${editEffectItem.paramName}" +
                    "，effectType=${editEffectItem.effectType}" +
                    "，mLastEffectPercent=${editEffectItem.lastPercent}" +
                    ", cur=${editEffectItem.curPercent}"
        )
        // 埋点
        editEffectItem.apply {
            // Beauty items always report their value. The when takes its first matching branch, so
            // 0 to 0 counts as unchanged. Example: last 0.3 and cur 0 calls reportEffectApply,
            // while last 0 and cur 0.4 calls reportEffectCancel.
            if (isBeauty) {
                statisticsReport?.reportEffectValue(effectId, title, curPercent)
                when {
                    curPercent == lastPercent -> {
                        // 未调节值
                        LogWrapper.info(TAG, "not change return:")
                    }

                    curPercent == 0f -> {
                        statisticsReport?.reportEffectApply(
                            effectId, title, paramName, curPercent, false, extraInfo = null, isQuery = false
                        )
                    }

                    lastPercent == 0f -> {
                        LogWrapper.info(TAG, "[endEditItemOnChange] slim start apply")
                        statisticsReport?.reportEffectCancel(
                            effectId, title, paramName, curPercent
                        )
                    }
                }
            } else {
                if (isBody) {
                    // Body tips are updated before any report, for both mixed and non-mixed body
                    // items.
                    handleBodyEdit(paramName, curPercent)
                }
                if (isMixedConfig) {
                    statisticsReport?.reportMixedValue(title, curPercent)
                    // Crossing down to zero reports the mixed item as zeroed, then reports each
                    // parameter of the current face effect that has an entry in defaultEffectMap,
                    // using that parameter's own value; parameters with no entry are skipped.
                    if (curPercent == 0f && lastPercent != 0f) {
                        statisticsReport?.reportMixedZero(effectId, title, curPercent, false, null)
                        faceEffectRepository?.curFaceEffect?.value
                            ?.paramsFlow?.value?.entries?.forEach { entry ->
                                statisticsReport?.apply {
                                    defaultEffectMap[entry.key]?.also {
                                        reportEffectApply(
                                            it.id,
                                            it.name,
                                            entry.key,
                                            entry.value.value,
                                            false,
                                            true,
                                            null,
                                            true
                                        )
                                    }
                                }
                            }
                    }
                    // Crossing up from zero is the mirror case: the mixed start is reported, then
                    // a cancel for each mapped parameter of the current face effect.
                    if (lastPercent == 0f && curPercent != 0f) {
                        statisticsReport?.reportMixedStart(effectId, title, curPercent)
                        faceEffectRepository?.curFaceEffect?.value
                            ?.paramsFlow?.value?.entries?.forEach { entry ->
                                statisticsReport?.apply {
                                    defaultEffectMap[entry.key]?.also {
                                        reportEffectCancel(
                                            it.id,
                                            it.name,
                                            entry.key,
                                            entry.value.value,
                                            true
                                        )
                                    }
                                }
                            }
                    }
                } else {
                    // Plain items report their value on every release, and they report apply or
                    // cancel only when the value crosses zero.
                    statisticsReport?.reportEffectValue(effectId, title, curPercent)
                    if (lastPercent == 0f && curPercent != 0f) {
                        statisticsReport?.reportEffectCancel(effectId, title, paramName, curPercent, true)
                    }
                    if (curPercent == 0f && lastPercent != 0f) {
                        statisticsReport?.reportEffectApply(
                            effectId, title, paramName, curPercent, false, true, null, false
                        )
                    }
                }
            }
        }
        // Saving curPercent as lastPercent makes the next release compare against this one.
        // Example: 0 to 0.5 on one release and 0.5 to 0 on the next produce one start report and
        // then one zero report.
        editEffectItem.lastPercent = editEffectItem.curPercent
    }

    /**
     * Suspends in two stages, and each stage returns at once when its condition already holds.
     */
    suspend fun ensureFetchFinish() {
        LogWrapper.info(TAG, "ensureFetchFinish start check effectConfigStatus:${effectConfigStatus2.value}")
        // first keeps waiting until the config status is a Result, and returns immediately if it
        // already is.
        effectConfigStatus2.first {
            it is IEffectConfigStatus.Result
        }.run {
            LogWrapper.info(TAG, "ensureFetchFinish end check effectConfigStatus:$this")
        }
        LogWrapper.info(TAG, "ensureFetchFinish start check beautyEffectUpdating:${componentViewModel.beautyUpdatingState.value}")
        // With a current live repository, takeIf yields null, so there is no wait and null is
        // logged. Otherwise this suspends until beautyUpdatingState emits false.
        val beautyEffectUpdateState = componentViewModel.beautyUpdatingState.takeIf {
            beautyComponentContext.currentLiveRepository() == null
        }?.first {
            !it
        }
        LogWrapper.info(TAG, "ensureFetchFinish end check beautyEffectUpdateState:$beautyEffectUpdateState")
    }
}

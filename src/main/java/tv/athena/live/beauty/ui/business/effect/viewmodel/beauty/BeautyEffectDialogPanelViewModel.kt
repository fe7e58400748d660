/*
 * Backs the beauty and body-shape panel. It re-exposes flows from the component view model and the
 * effect-tips repository, and forwards reload and tip-dismiss calls to shared services. The
 * current edit item is derived in viewModelScope from getCurrentEffectItem on the edit-item
 * repository. Tip visibility flows and tip removal go through the same tips repository.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.ui.business.effect.data.EditEffectItem
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectTipsRepository
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

/**
 * 美颜美型面板的ViewModel
 */
internal class BeautyEffectDialogPanelViewModel(
    private val componentContext: BeautyComponentContext,
    componentViewModel: BeautyComponentViewModel
) : ViewModel() {

    /**
     * This is the component view model's guide-finish event flow itself. getStateChangeFlow hands
     * it out as mutable, so callers can emit into it.
     */
    internal val stateChangeFlow = componentViewModel.getBizGuideFinishEvents()
    internal val curEditEffectItem= componentViewModel
        .editEffectItemRepository
        .memberFlowAsStateFlow(viewModelScope) {
            getCurrentEffectItem()
        }

    /**
     * This has no backing field. Each access resolves the repository again through
     * componentContext.getCommonService().
     */
    private val tipsRepository : EffectTipsRepository
        get() = componentContext.getCommonService().getEffectTipsRepository()

    companion object {
        private const val TAG = "BeautyEffectDialogPanelViewModel"
    }

    fun reloadEffects(isReloadIfNecessaryDataUnready: Boolean) {
        // Passes the component manager and the caller's flag to loadComponentsWhenReady, which
        // decides whether to reload when required data is not yet ready.
        componentContext.getCommonService().loadComponentsWhenReady(
            componentContext.componentManager,
            isReloadIfNecessaryDataUnready
        )
    }

    /**
     * Tracks the body-params-too-high tip, and resetBodyParamTooHighTips removes the same tip
     * type.
     */
    fun getTipsVisibleFlow(): StateFlow<Boolean> =
        tipsRepository.getBodyParamsTooHigh()

    fun getCurEditEffectItem(): StateFlow<EditEffectItem?> = curEditEffectItem

    fun getStateChangeFlow(): MutableSharedFlow<Boolean> {
        return stateChangeFlow
    }

    /**
     * The primary, secondary and tertiary tip flows map to the long-leg, shrink-head and slim
     * first-use guides, in that order.
     */
    fun getPrimaryTipsFlow(): StateFlow<Boolean> =
        tipsRepository.getLongLegFirstUseGuide()

    fun getSecondaryTipsFlow(): StateFlow<Boolean> =
        tipsRepository.getShrinkHeadFirstUseGuide()

    fun getTertiaryTipsFlow(): StateFlow<Boolean> =
            tipsRepository.getSlimFirstUseGuide()


    /**移除身材参数异常范围提示*/
    fun resetBodyParamTooHighTips() {
        LogWrapper.info(TAG, "[resetBodyPramTooHighTipsStatus]")
        // Each reset method removes exactly one TipsType. None of them removes the shrink-head
        // guide.
        tipsRepository.removeTips(TipsType.BodyParamsTooHigh)
    }

    /**移除拉长腿提示*/
    fun resetLongLegBodyGuideTips() {
        LogWrapper.info(TAG, "[resetLongLegBodyGuideTipsStatus]")
        tipsRepository.removeTips(TipsType.LongLegFirstUseGuide)
    }

    /**移除瘦身引导提示*/
    fun resetSlimBodyGuideTips() {
        LogWrapper.info(TAG, "[resetSlimBodyGuideTipsStatus]")
        tipsRepository.removeTips(TipsType.SlimFirstUseGuide)
    }

}

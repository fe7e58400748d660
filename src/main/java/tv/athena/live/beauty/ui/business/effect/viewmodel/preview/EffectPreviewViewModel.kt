/*
 * Decides whether the emoji "no face" tip should show in the effect preview and exposes the status
 * the preview shows. In init, a coroutine combines face detection and whether an emoji effect is
 * applied, plus the gesture-panel and intelligent-shaping flows when their component APIs exist,
 * into one boolean stored in needShowFaceTip. initCollectNeedShowFaceTip must be launched by the
 * caller to push that boolean into the shared effect tips repository, adding or removing the
 * EmojiNoFace tip. emojiNoFaceTipsStatus reads the tip back from that repository, hidden while a
 * touch-screen effect tip is shown if that flow exists.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.preview

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.log.LogHelper
import tv.athena.live.beauty.component.beauty.api.inner.IInnerBeautyComponentApi
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.component.gesture.api.inner.IInnerGestureComponentApi
import tv.athena.live.beauty.ui.business.effect.effecttips.TipsType
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

/**
 * Controller view model
 *
 */
class EffectPreviewViewModel(
    private val componentContext: BeautyComponentContext,
    private val componentViewModel: EffectComponentViewModel,
) : ViewModel() {

    /**
     * Current emoji effect from the emoji repository; emojiAppliedFlow treats null as no emoji
     * applied.
     */
    private val curEmojiEffect = componentViewModel.emojiRepositoryStateFlow.memberFlowAsStateFlow(
        viewModelScope
    ) { getCurEmojiEffectFlow() }

    /**
     * Written only by the init coroutine; as a StateFlow it drops equal repeat values, so the
     * repository is updated only when the decision changes, plus once for the initial false.
     */
    private val needShowFaceTip = MutableStateFlow(false)

    val emojiNoFaceTipsStatus: Flow<Boolean>

    /**
     * Collecting a StateFlow never completes, so this suspends for the life of the caller's scope
     * and has to be launched, not awaited.
     */
    suspend fun initCollectNeedShowFaceTip() {
        needShowFaceTip.collect {
            val tipRepository = componentContext.getCommonService().getEffectTipsRepository()

            tipRepository.setNeedShowFaceTip(it)

            if (it) {
                // Checking first keeps an already showing tip from being added again; the removal
                // branch likewise only removes a tip that is showing.
                if (!tipRepository.isTipsShowing(TipsType.EmojiNoFace)) {
                    tipRepository.addTips(TipsType.EmojiNoFace)
                }
            } else {
                if (tipRepository.isTipsShowing(TipsType.EmojiNoFace)) {
                    tipRepository.removeTips(TipsType.EmojiNoFace)
                }
            }
        }
    }

    /**
     * Yields null when the component, its manager or the effect API is missing;
     * emojiNoFaceTipsStatus then uses the repository flow alone.
     */
    private fun fetchCurTouchScreenEffectTipShownFlow(): StateFlow<Boolean>? =
        componentViewModel.component?.manager
            ?.getInnerComponentApi(IInnerEffectComponentApi::class.java)
            ?.curTouchScreenEffectTipShownFlow

    /**
     *手势面板是否开启
     */
    private fun fetchGesturePanelOpenFlow(): StateFlow<Boolean>? =
        componentViewModel.component?.manager
            ?.getInnerComponentApi(IInnerGestureComponentApi::class.java)
            ?.getGesturePanelOpenFlow()

    /**
     *是否识别到人脸
     */
    private val faceDetectedFlow: Flow<Boolean>
        get() = componentContext.getCommonService().getFaceIdentifierFlow().map { it?.frames?.isNotEmpty() == true }

    /**
     * 智能美型调参的时候不显示美颜特效的提示
     */
    private fun fetchIntelligentShapingCheckingFlow() =
        componentViewModel.component?.manager?.getInnerComponentApi(IInnerBeautyComponentApi::class.java)
            ?.isIntelligentShapingChecking

    /**
     * Returns true only for an applied emoji with no detected face and no suppressor; for example
     * hasFace=false and isApplyEmoji=true give true, but a forced hide, an open gesture panel or a
     * running shaping check each give false. Null optional arguments count as false.
     */
    private fun transformFaceState(
        hasFace: Boolean,
        isApplyEmoji: Boolean,
        gesturePanelOpen: Boolean? = null,
        intelligentShapingChecking: Boolean? = null
    ): Boolean {

        LogWrapper.info(
            TAG,
            "[transformFaceState] combine, hasFace:$hasFace, isApplyEmoji:$isApplyEmoji, gesturePanelOpen:$gesturePanelOpen, intelligentShapingChecking=$intelligentShapingChecking"
        )

        // A missing event handler counts as not forcing the tip hidden.
        val forceHide = componentContext.getCommonService().getLiveBeautyKit().eventHandler?.isForceHideEffectFaceTip ?: false
        val gesturePanelOpenValue = gesturePanelOpen ?: false
        val intelligentShapingCheckingValue = intelligentShapingChecking ?: false

         return if (!forceHide && !gesturePanelOpenValue && !intelligentShapingCheckingValue) {
            // 开启特效之后并且人脸未识别到时，需要展现NoFace提示
            (isApplyEmoji && !hasFace)
        } else {
            false
        }
    }

    private fun emojiAppliedFlow(): Flow<Boolean> {
        return curEmojiEffect.map {
            it != null
        }
    }

    init {
        viewModelScope.launch {

            val gesturePanelOpenFlow = fetchGesturePanelOpenFlow()
            val intelligentShapingCheckingFlow = fetchIntelligentShapingCheckingFlow()

            LogWrapper.info(
                TAG,
                "[init] gesturePanelOpenFlow:$gesturePanelOpenFlow, intelligentShapingCheckingFlow:$intelligentShapingCheckingFlow"
            )

            // combine needs non-null flows, so each mix of available optional flows gets its own
            // combine of matching arity; absent flows reach transformFaceState as null.
            when{
                gesturePanelOpenFlow != null && intelligentShapingCheckingFlow != null -> {
                    combine(faceDetectedFlow, emojiAppliedFlow(),gesturePanelOpenFlow, intelligentShapingCheckingFlow) { hasFace, isApplyEmoji, gesturePanelOpen, intelligentShapingChecking ->
                        transformFaceState(hasFace, isApplyEmoji, gesturePanelOpen, intelligentShapingChecking)
                    }
                }
                gesturePanelOpenFlow != null && intelligentShapingCheckingFlow == null -> {
                    combine(faceDetectedFlow, emojiAppliedFlow(),  gesturePanelOpenFlow) { hasFace, isApplyEmoji, gesturePanelOpen ->
                        transformFaceState(hasFace, isApplyEmoji, gesturePanelOpen)
                    }
                }
                gesturePanelOpenFlow == null && intelligentShapingCheckingFlow != null -> {
                    // The named argument keeps the shaping value out of the gesturePanelOpen
                    // parameter.
                    combine(faceDetectedFlow, emojiAppliedFlow(), intelligentShapingCheckingFlow) { hasFace, isApplyEmoji, intelligentShapingChecking ->
                        transformFaceState(hasFace, isApplyEmoji, intelligentShapingChecking = intelligentShapingChecking)
                    }
                }
                else ->{
                    combine(faceDetectedFlow, emojiAppliedFlow()) { hasFace, isApplyEmoji ->
                        transformFaceState(hasFace, isApplyEmoji)
                    }
                }
            }.collect {
                LogHelper.logBooleanValue("[init][combine] needShowFaceTip:", TAG, it)
                // Feeds initCollectNeedShowFaceTip, which forwards the value to the tips
                // repository.
                needShowFaceTip.value = it
            }
        }

        val touchScreenEffectTipShown = fetchCurTouchScreenEffectTipShownFlow()

        // With the touch-screen flow present, the tip status is true only when the repository
        // reports EmojiNoFace and no touch tip is shown; for example true and true give false.
        emojiNoFaceTipsStatus = if (touchScreenEffectTipShown == null) {
            // 点中屏幕特效提示没有
            componentContext.getCommonService().getEffectTipsRepository().getEmojiNoFace()
        } else {
            // 点中屏幕特效提示有
            combine(componentContext.getCommonService().getEffectTipsRepository().getEmojiNoFace(), touchScreenEffectTipShown) { emojiNoFace, touchEffectTipShown ->
                emojiNoFace && !touchEffectTipShown
            }
        }
    }

    companion object {
        /**
         * Log tag used by the LogWrapper and LogHelper calls above.
         */
        private const val TAG = "EffectPreviewViewModel"
    }
}

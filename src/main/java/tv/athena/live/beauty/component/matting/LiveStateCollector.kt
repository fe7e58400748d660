/*
 * Reacts to live-stage changes by passing each stage to the green-matting repository and reporting
 * the current matting background for statistics. For any stage other than OnAir, it clears the
 * selected background resource and effects in the matting effect repository. It then destroys the
 * background, segment and three-dimensional background renders. The current background is read
 * before any clearing, so the log and the report see the selection as it was.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.matting.statistics.reportEffectBySwitch
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Flow collector for live state changes
 */
internal class LiveStateCollector(
    private val flow: Flow<Any?>,
    private val viewModel: MattingComponentViewModel,
) {

    /**
     * Declared as a CoroutineScope extension, so it must be called within a scope, although the
     * body does not use the receiver.
     */
    suspend fun CoroutineScope.collectLiveState() {
        // Each value is cast to EntShowLiveStage?, so any other type throws ClassCastException.
        flow.collect { data ->
            val liveStage = data as EntShowLiveStage?
            val curMbr = viewModel.mattingEffectRepoFlow.value?.curMattingBgRes?.value
            LogWrapper.info(
                "MattingComponentViewModel",
                "[collectLiveState] liveStage:$liveStage, curMbr=$curMbr"
            )
            // Null stages are logged only, with no report and no teardown.
            liveStage ?: return@collect
            val isLive = liveStage is EntShowLiveStage.OnAir

            viewModel.greenMattingRepoFlow.value?.onLiveStageChanged(liveStage)

            // Reported for every non-null stage, both going live and leaving live, using the
            // background selected before this change.
            viewModel.statisticsReport.reportEffectBySwitch(curMbr, isLive, true)

            if (isLive) return@collect

            // 非 OnAir 状态时，清空并销毁各抠图效果
            viewModel.mattingEffectRepoFlow.value?.updateMattingBgResFile(null)
            // Each effect is cleared in the repository state before its renderer is destroyed, and
            // the segment effect below follows the same order.
            viewModel.mattingEffectRepoFlow.value?.updateCurMattingBgEffect(null, null)
            MattingComponentViewModel.getBgEffectRenderStateOf(viewModel).value?.destroyEffect()

            viewModel.mattingEffectRepoFlow.value?.updateCurMattingSegmentEffect(null, null)
            MattingComponentViewModel.getSegmentRenderOf(viewModel)?.destroyEffect()

            MattingComponentViewModel.getThreeDimenBgRenderOf(viewModel)?.destroyEffect()
        }
    }

}

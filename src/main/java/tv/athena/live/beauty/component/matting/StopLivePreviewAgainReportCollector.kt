/*
 * Reports a switch statistic when live preview toggles while no live repository is present. The
 * collector keeps the previous preview flag in a shared BooleanRef. It compares each emitted pair
 * against that flag, then overwrites it with the new one.
 */
package tv.athena.live.beauty.component.matting

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.matting.statistics.reportEffectBySwitch
import tv.athena.live.beauty.core.framewrok.EntLiveRepository
import tv.athena.live.beauty.utils.LogWrapper

internal class StopLivePreviewAgainReportCollector(private val lastPreviewState: Ref.BooleanRef, private val model: MattingComponentViewModel): FlowCollector<Pair<EntLiveRepository?, Boolean>> {

    /**
     *  上报需满足: liveRepo 为空，且上一次预览状态：false，这次预览状态：true  或者
     *  上一次预览状态 true，这次预览状态：false
     */
    override suspend fun emit(value: Pair<EntLiveRepository?, Boolean>) {
        val (liveRepo, previewState) = value
        LogWrapper.info("MattingComponentViewModel", "collectStopLivePreviewAgainReport:  liveRepo:$liveRepo, previewState:$previewState, lastPreviewState=${lastPreviewState.element}")
        // Off-to-on with no repository, for example last=false and now=true, reports the current
        // background resource with true. The branch below reports on-to-off with false.
        if (liveRepo == null && previewState && !lastPreviewState.element) {
            reportEffectBySwitch(model.getStatisticsReport(), model.getMattingEffectRepoState().value?.getCurMattingBgRes()?.value, true, false)
        } else if (liveRepo == null && !previewState && lastPreviewState.element) {
            reportEffectBySwitch(model.getStatisticsReport(), model.getMattingEffectRepoState().value?.getCurMattingBgRes()?.value, false, false)
        }
        // This runs on every emission, including ones with a repository, so the next comparison
        // always sees the latest flag.
        lastPreviewState.element = previewState
    }
}

/*
 * Sends pairs built from the reload flow's updates and the statistics report flow into a
 * StopLivePreviewAgainCollector, along with a mutable boolean box and the matting view model.
 */
package tv.athena.live.beauty.component.matting

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.D
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.statisticsReport

private class CollectStopLivePreviewAgainReport(
    private val context: BeautyComponentContext, private val viewModel: MattingComponentViewModel
) {

    suspend fun run() {
        // shared with the collector so it keeps its state across emissions
        val show = Ref.BooleanRef()
        val reloadFlowTriggered =
            D(
                context.commonService.reloadFlow.updates(),
                context.commonService.statisticsReport.reportFlow()
            ) { first, second -> first to second }
        // Suspends run until the paired flow completes or the calling coroutine is cancelled.
        reloadFlowTriggered.collect(
            StopLivePreviewAgainCollector(
                show,
                viewModel
            )
        )
    }
}

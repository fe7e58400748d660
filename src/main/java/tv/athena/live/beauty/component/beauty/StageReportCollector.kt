/*
 * Logs each live stage and, for stages that are not null, triggers a statistics report that flags
 * whether the stage is OnAir.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.utils.LogWrapper

internal class StageReportCollector(
    private val viewModel: BeautyComponentViewModel
) : FlowCollector<EntShowLiveStage?> {
    override suspend fun emit(value: EntShowLiveStage?) {
        LogWrapper.info("BeautyComponentViewModel", "[collectLiveStateReport] liveStage:$value")
        value?.let {
            // Any stage other than OnAir passes false.
            BeautyComponentViewModel.triggerReportStatistics(viewModel, it is EntShowLiveStage.OnAir, true)
        }
    }
}

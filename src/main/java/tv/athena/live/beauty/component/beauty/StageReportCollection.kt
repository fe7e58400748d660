/*
 * Collects the live stage flow and passes each stage to a StageReportCollector that reports
 * statistics for the view model.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage

class StageReportCollection(
    private val flow: Flow<EntShowLiveStage?>,
    private val viewModel: BeautyComponentViewModel
) {
    suspend fun run() {
        flow.collect (StageReportCollector(viewModel))
    }
}

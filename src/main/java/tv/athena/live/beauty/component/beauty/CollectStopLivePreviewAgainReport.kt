/*
 * Watches the live repository flow together with the preview state flow and reports statistics
 * each time preview turns on while there is no live repository. combine emits whenever either flow
 * changes and pairs the latest value of each.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import logging.LogMessages
import tv.athena.live.beauty.component.common.BeautyComponentContext

suspend fun BeautyComponentViewModel.collectStopLivePreviewAgainReport(context: BeautyComponentContext) {
    // This is local to one collection and starts false, so a preview that is already on at the
    // first emission counts as a start.
    var lastPreviewState = false
    context.commonService.liveRepositoryProvider().liveRepositoryFlow()
        .combine(context.commonService.previewStateProvider().previewStateFlow()) { liveRepository, previewState ->
            liveRepository to previewState
        }.collect { pair ->
            val (liveRepository, previewState) = pair
            val builder = StringBuilder("[init] liveRepository:").append(liveRepository).append(", previewState:")
                .append(previewState).append(", lastPreviewState=")
            // appends the last preview state and logs the message under the given tag
            LogMessages.appendAndLog(builder, lastPreviewState, "BeautyComponentViewModel")
            //未进房的预览状态
            if (liveRepository == null && previewState && !lastPreviewState) {
                // Reports only on a false-to-true change. For example, emissions (null,false),
                // (null,true), (null,true) give one report.
                this@collectStopLivePreviewAgainReport.triggerReportStatistics(true, false)
            }
            // Updated on every emission, even with a repository present. So turning preview on in
            // a room and then leaving it gives no report.
            lastPreviewState = previewState
        }
}

/*
 * Reports the current emoji effect when preview turns on while there is no live repository. The
 * caller-supplied BooleanRef keeps the previous preview state across emissions, so the report
 * fires only on a false-to-true edge.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import app.log.LogHelper
import tv.athena.live.beauty.component.effect.statistics.reportEffectContent
import tv.athena.live.beauty.core.framewrok.EntLiveRepository

//停播后再次预览上报
internal class StopPreviewReportCollector(
    private val lastPreviewState: Ref.BooleanRef,
    private val model: EffectComponentViewModel
) : FlowCollector<Pair<EntLiveRepository?, Boolean>> {
    override suspend fun emit(value: Pair<EntLiveRepository?, Boolean>) {
        val (liveRepository, previewState) = value
        LogHelper.appendBooleanValue(
            StringBuilder("[init] liveRepository:$liveRepository, previewState:$previewState, lastPreviewState="),
            lastPreviewState.element,
            "EffectComponentViewModel"
        )
        //停播&&预览&&预览开始
        if (liveRepository == null && previewState && !lastPreviewState.element) {
            reportEffectContent(
                model.statisticsReport,
                model.emojiRepositoryStateFlow.value?.curEmojiEffectFlow?.value,
                isOnLive = true,
                isPreview = false
            )
        }
        // Updated on every emission, even without a report, so a repository vanishing while
        // preview stays on does not count as a new start.
        lastPreviewState.element = previewState
    }
}

/*
 * Handles live-stage changes. For every non-null stage it reports the current emoji effect with
 * the on-air flag. For any stage other than OnAir, it also clears the selected emoji and destroys
 * its render.
 */
package tv.athena.live.beauty.component.effect

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.effect.statistics.reportEffectContent
import tv.athena.live.beauty.core.framewrok.EntShowLiveStage
import tv.athena.live.beauty.utils.LogWrapper

//直播状态收集
internal class LiveStageCollector(private val model: EffectComponentViewModel) :
    FlowCollector<EntShowLiveStage?> {
    override suspend fun emit(value: EntShowLiveStage?) {
        LogWrapper.info("EffectComponentViewModel", "[collectLiveState] liveStage:$value")
        // Null stages are skipped entirely, so nothing is reported or cleared.
        if (value == null) return
        val isOnLive = value is EntShowLiveStage.OnAir
        reportEffectContent(
            model.statisticsReport,
            model.emojiRepositoryStateFlow.value?.curEmojiEffectFlow?.value,
            isOnLive,
            isPreview = true
        )
        if (isOnLive) {
            return
        }
        // The selection is reset before the render is destroyed, so the repository no longer holds
        // an effect once off air.
        model.emojiRepositoryStateFlow.value?.updateEmojiEffect(null)
        model.emojiEffectRender?.destroyEffect()
    }
}

/*
 * Clears all effects in the repository when the live-stage flow reports LiveEnded; null values and
 * every other stage are ignored.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.core.framewrok.EntShowLiveStage

internal class StickerRenderRepository_listenLiveStageCollector(
    private val repository: StickerRenderRepository,
) : FlowCollector<EntShowLiveStage?> {
    override suspend fun emit(value: EntShowLiveStage?) {
        value ?: return
        if (value is EntShowLiveStage.LiveEnded) {
            repository.clearAllEffect()
        }
    }
}

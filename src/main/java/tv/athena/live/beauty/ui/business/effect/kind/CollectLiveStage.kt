/*
 * Suspends while it collects the live-stage flow, passing each value to a collector that clears
 * all effects once the live has ended.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.core.framewrok.EntShowLiveStage

private suspend fun StickerRenderRepository.listenLiveStage(flow: Flow<EntShowLiveStage?>) {
    flow.collect(StickerRenderRepository_listenLiveStageCollector(this))
}

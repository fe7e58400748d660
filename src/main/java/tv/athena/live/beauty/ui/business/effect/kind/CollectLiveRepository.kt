/*
 * Suspends while it collects the live-repository flow, handing each value to a collector that
 * restores the last stickers for non-null values.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.core.framewrok.EntLiveRepository

private suspend fun StickerRenderRepository.listenLiveRepository(flow: Flow<EntLiveRepository?>) {
    flow.collect(StickerRenderRepository_listenLiveRepositoryCollector(this))
}

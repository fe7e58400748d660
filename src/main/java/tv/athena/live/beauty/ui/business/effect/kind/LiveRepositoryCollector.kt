/*
 * Triggers restoring the last stickers when the live-repository flow emits a non-null value, whose
 * contents go unused.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.core.framewrok.EntLiveRepository

internal class StickerRenderRepository_listenLiveRepositoryCollector(
    private val repository: StickerRenderRepository,
) : FlowCollector<EntLiveRepository?> {
    override suspend fun emit(value: EntLiveRepository?) {
        value ?: return
        // This runs on every non-null emission, so repeated emissions restore repeatedly.
        repository.initLastStickersWhenStartLiving()
    }
}

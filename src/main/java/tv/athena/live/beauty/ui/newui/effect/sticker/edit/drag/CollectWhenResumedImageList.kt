/*
 * Collects the image sticker list flow into the fragment, rebuilding its image fake views on each
 * emission, and suspends until the flow completes.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

internal suspend fun collectWhenResumedImageList(
    flow: Flow<List<StickerEffect.ImageSticker>?>,
    fragment: StickerDragFakerFragment,
) {
    flow.collect(OnViewCreatedImageListCollector(fragment))
}

/*
 * Collects the text sticker list flow into the fragment, rebuilding its text fake views on each
 * emission, and suspends until the flow completes.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

internal suspend fun collectWhenResumedTextList(
    flow: Flow<List<StickerEffect.TextSticker>?>,
    fragment: StickerDragFakerFragment,
) {
    flow.collect(OnViewCreatedTextListCollector(fragment))
}

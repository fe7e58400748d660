/*
 * Opens the edit dialog that matches each emitted text sticker: common stickers get the plain edit
 * dialog and color stickers get the color one.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

internal class OnViewCreatedTextStickerCollector(
    private val fragment: StickerDragFakerFragment
) : FlowCollector<StickerEffect.TextSticker?> {
    override suspend fun emit(value: StickerEffect.TextSticker?) {
        // Null emissions, and any subtype other than these two, open nothing.
        value ?: return
        if (value is StickerEffect.TextSticker.CommonTextSticker) {
            fragment.showEditDialog(value)
        } else if (value is StickerEffect.TextSticker.ColorTextSticker) {
            fragment.showColorEditDialog(value)
        }
    }
}

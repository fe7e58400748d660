/*
 * Rebuilds the fragment's text sticker fake views from each emitted list, clearing the old ones
 * first and then choosing a multi-text view or the general text view for each sticker.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.FlowCollector
import app.log.LogHelper
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

internal class OnViewCreatedTextListCollector(
    private val fragment: StickerDragFakerFragment
) : FlowCollector<List<StickerEffect.TextSticker>?> {
    override suspend fun emit(value: List<StickerEffect.TextSticker>?) {
        // Clearing happens before the null check, so a null list leaves no text views.
        fragment.removeStickerViews(false)
        if (value != null) {
            LogHelper.logListValue("[collectWhenResumed] add curTextStickers effect=", value, "StickerDragFakerFragment")
            value.forEach { stickerEffect ->
                if (stickerEffect is StickerEffect.TextSticker.MultiTextSticker) {
                    fragment.addMultiStickerFakeView(stickerEffect)
                } else {
                    fragment.addTextStickerFakeView(stickerEffect)
                }
            }
        }
    }
}

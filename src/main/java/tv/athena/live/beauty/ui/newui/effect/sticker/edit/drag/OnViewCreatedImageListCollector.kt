/*
 * Rebuilds the fragment's image sticker fake views from each emitted list, removing the existing
 * ones first and then adding one view per sticker.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.FlowCollector
import app.log.LogHelper
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

internal class OnViewCreatedImageListCollector(
    private val fragment: StickerDragFakerFragment
) : FlowCollector<List<StickerEffect.ImageSticker>?> {
    override suspend fun emit(value: List<StickerEffect.ImageSticker>?) {
        // Removal runs even for a null list, so a null emission just clears the views; this
        // collector passes true where the text collector passes false.
        fragment.removeStickerViews(true)
        if (value != null) {
            LogHelper.logListValue("curImageStickerList.collect=", value, "StickerDragFakerFragment")
            value.forEach { stickerEffect ->
                fragment.addImageStickerFakeView(stickerEffect)
            }
        }
    }
}

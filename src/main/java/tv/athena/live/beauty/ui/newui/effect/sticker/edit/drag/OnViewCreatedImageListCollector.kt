package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import kotlinx.coroutines.flow.FlowCollector
import logging.LogConcat
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

internal class OnViewCreatedImageListCollector(
    private val fragment: StickerDragFakerFragment
) : FlowCollector<List<StickerEffect.ImageSticker>?> {
    override suspend fun emit(value: List<StickerEffect.ImageSticker>?) {
        // Each emission replaces all image fake views; null or empty leaves none.
        fragment.removeStickerViews(true)
        if (value != null) {
            LogConcat.logWithValue("curImageStickerList.collect=", value, "StickerDragFakerFragment")
            value.forEach { stickerEffect ->
                fragment.addImageStickerFakeView(stickerEffect)
            }
        }
    }
}

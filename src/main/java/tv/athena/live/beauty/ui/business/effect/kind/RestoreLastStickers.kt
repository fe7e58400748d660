/*
 * Rebuilds saved stickers from history. It fetches the remote effect groups once, matches each
 * entry's effectId against them and passes each match to the restore routine for image, text or
 * multi-text stickers. Entries missing from the server list are logged and skipped.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.utils.LogWrapper

private suspend fun StickerRenderRepository.restoreLastStickers(
    historyStickers: List<StickerHistoryRepository.IHistorySticker>,
) {
    LogWrapper.info(
        "StickerRenderRepository",
        "[initLastStickers] start",
    )

    val ovoList =
        this.getEffectDataApi().fetchRemoteEffectGroups()
    historyStickers.forEach {
        val serverEffect = this.findServerEffect(it.effectId, ovoList)
        if (serverEffect == null) {
            LogWrapper.warn(
                "StickerRenderRepository",
                "restore:  ignore, [${it.effectId}] not exist on ovoList",
            )
            // This skips only the current entry, and the remaining history items are still
            // processed.
            return@forEach
        }

        // History entries of any other kind match no branch and are not restored.
        if (it is StickerHistoryRepository.HistoryImageSticker) {
            this.restoreImageSticker(it, serverEffect)
        } else if (it is StickerHistoryRepository.HistoryTextSticker) {
            this.restoreTextSticker(it, serverEffect)
        } else if (it is StickerHistoryRepository.HistoryMultiTextSticker) {
            this.restoreMultiTextSticker(it, serverEffect)
        }
    }
}

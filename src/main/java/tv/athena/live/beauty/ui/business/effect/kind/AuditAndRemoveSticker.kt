/*
 * Removes a text sticker by submitting empty text for its id to the content audit repository,
 * logging the result, then removing that text from the screen.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.utils.LogWrapper

private suspend fun StickerRenderRepository.removeStickerV2(stickerEffect: StickerEffect) {
    // The cast throws ClassCastException for any sticker that is not a TextSticker.
    val id = (stickerEffect as StickerEffect.TextSticker).id
    val contentAuditRepo = this.getContentAuditRepo()
    val ret = contentAuditRepo.submitTextV2Info(id, "", "")
    LogWrapper.info("StickerRenderRepository", "removeStickerV2: id=$id, ret=$ret")
    getScreenTextUtil().removeText(id)
}

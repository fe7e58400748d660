/*
 * Adds a sticker to the render repository's hierarchy. A sticker that is already the latest
 * operated one only records history. Any other sticker is registered in the repository's lists and
 * rendered through stickerHandler by its kind. A matching render result is appended, and then the
 * change is recorded in the sticker history under "changePos".
 */
package tv.athena.live.beauty.ui.business.effect.kind

import tv.athena.live.beauty.ui.business.effect.data.MultiTextItem
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun StickerRenderRepository.updateHierarchy(effect: StickerEffect) {
    LogWrapper.info("StickerRenderRepository", "updateHierarchy $effect")
    // Re-selecting the latest operated sticker skips registration and rendering, so it is not
    // added twice.
    if (isLatestOperationSticker(effect)) {
        LogWrapper.info("StickerRenderRepository", "updateHierarchy isLatestOperationSticker")
        saveStickerHistory("changePos")
        return
    }
    // Text stickers are registered before rendering, so they stay in textStickers even when
    // rendering fails or returns another type.
    if (effect is StickerEffect.TextSticker) {
        textStickers.add(effect)
    }

    when (effect) {
        is StickerEffect.ImageSticker -> {
            imageStickers.add(effect)
            // 图片贴纸渲染效果
            val renderEffect = stickerHandler.renderImageSticker(
                effect,
                effect.effectId,
                effect.name,
                effect.localDir,
                effect.location,
                effect.isRotatable
            ).getOrNull()
            // getOrNull turns a failed render into null, which fails this type check, so nothing
            // is appended.
            if (renderEffect is StickerEffect.ImageSticker) {
                appendImageStickerEffect(renderEffect)
            }
        }
        is StickerEffect.TextSticker.ColorTextSticker -> {
            val renderEffect = stickerHandler.renderTextSticker(effect, effect.toColorPreview(), effect.location).getOrNull()
            if (renderEffect is StickerEffect.TextSticker) {
                appendTextStickerEffect(renderEffect)
            }
        }
        is StickerEffect.TextSticker.CommonTextSticker -> {
            val renderEffect = stickerHandler.renderTextSticker(effect, effect.toCommonPreview(), effect.location).getOrNull()
            if (renderEffect is StickerEffect.TextSticker) {
                appendTextStickerEffect(renderEffect)
            }
        }
        is StickerEffect.TextSticker.MultiTextSticker -> {
            // The two lines are passed as items at positions 0 and 1, first text then second.
            val x = MultiTextItem(effect.firstText.stickerText, 0)
            val y = MultiTextItem(effect.secondText.stickerText, 1)
            val renderEffect = stickerHandler.renderMultiTextSticker(
                effect,
                effect.effectId,
                effect.name,
                effect.localDir,
                effect.auditId,
                x,
                y,
                effect.location,
                effect.chooseTextColor
            ).getOrNull()
            if (renderEffect is StickerEffect.TextSticker.MultiTextSticker) {
                appendTextStickerEffect(renderEffect)
            }
        }
    }
    // History is saved here whether or not rendering succeeded.
    saveStickerHistory("changePos")
}

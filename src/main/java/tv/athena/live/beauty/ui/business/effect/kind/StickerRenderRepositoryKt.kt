/*
 * Helpers for building sticker previews: a string fallback, and two converters that turn color or
 * common text stickers into a PreviewTextSticker, copying ids, text, limits and the current size
 * properties.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textpreview.PreviewTextSticker

/**
 * 非空且非空串时返回自身，否则返回 [fallback]
 */
fun String?.nonEmptyOr(fallback: String?): String? {
    // Null and empty both fall back: null.nonEmptyOr("a") and "".nonEmptyOr("a") give "a", while
    // "b".nonEmptyOr("a") gives "b".
    return this?.takeIf { it.isNotEmpty() } ?: fallback
}

fun StickerEffect.TextSticker.ColorTextSticker.toColorPreview(): PreviewTextSticker {
    return PreviewTextSticker(
        effectId = this.effectId,
        localDir = this.localDir,
        thumb = "",
        stickerText = this.stickerText
    ).also { preview ->
        preview.auditId = this.auditId
        preview.resPathName = this.textDir
        // Aspect and width are read from the flow's value at call time, so later property changes
        // do not reach this preview.
        preview.aspect = this.propertyFlow.value.aspect
        preview.effectWidth = this.propertyFlow.value.effectWidth
        preview.textLimit = this.limit
        preview.chooseTextColor = this.textColor
        // The preview gets its own mutable copy of the colors; a null list becomes an empty one.
        preview.textColors = this.colorList?.toMutableList() ?: ArrayList()
        preview.modified = this.modified
    }
}

fun StickerEffect.TextSticker.CommonTextSticker.toCommonPreview(): PreviewTextSticker {
    return PreviewTextSticker(
        effectId = this.effectId,
        localDir = this.localDir,
        thumb = "",
        stickerText = this.stickerText
    ).also { preview ->
        preview.auditId = this.auditId
        preview.resPathName = this.fileName
        preview.aspect = this.propertyFlow.value.aspect
        preview.effectWidth = this.propertyFlow.value.effectWidth
        preview.textLimit = this.limit
        preview.modified = this.modified
    }
}

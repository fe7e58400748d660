package tv.athena.live.beauty.bean

/**
 * Whose sticker a [StickerPosition] describes: one the user placed, or the anchor's common sticker.
 */
enum class StickerPositionType {
    CommonStickerEffect,
    CommonAnchorSticker
}

package tv.athena.live.beauty.bean

/**
 * A sticker whose place on the preview the SDK tracks for the host (see [StickerPosition]): the user's image and text
 * stickers.
 */
interface ICommonStickerPosition

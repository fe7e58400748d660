/*
 * Lets cache cleanup read image and text history stickers alike, by effectId.
 */
package tv.athena.live.beauty.ui.cache.sticker

/**
 * 历史贴纸记录：缓存清理只读取素材id
 */
interface IHistorySticker {
    val effectId: Int
}

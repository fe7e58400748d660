/*
 * Persists the recently used image, text and multi-text sticker lists for the local cache; each
 * list may be null.
 */
package tv.athena.live.beauty.ui.cache.sticker

import androidx.annotation.Keep

/**
 * 本地缓存中历史贴纸列表的持久化类
 */
@Keep
data class LivingHistoryStickerList(
    var lastImageListStickers: MutableList<HistoryImageSticker>? = null,
    var lastTextSListStickers: MutableList<HistoryTextSticker>? = null,
    var lastMultiTextListStickers: MutableList<HistoryMultiTextSticker>? = null
) {
    /**
     * True only when all three lists are null or empty.
     */
    fun isEmpty() : Boolean = (lastImageListStickers.isNullOrEmpty() && lastTextSListStickers.isNullOrEmpty() && lastMultiTextListStickers.isNullOrEmpty())
}

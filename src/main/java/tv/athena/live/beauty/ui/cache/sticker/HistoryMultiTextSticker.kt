package tv.athena.live.beauty.ui.cache.sticker

import com.google.gson.annotations.SerializedName

/**
 * 多文字贴纸历史记录的数据结构
 *
 */
data class HistoryMultiTextSticker (
    @SerializedName("effectId")
    override val effectId: Int
) : IHistorySticker

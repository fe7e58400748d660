package tv.athena.live.beauty.ui.cache.sticker

import com.google.gson.annotations.SerializedName

/**
 * 历史贴纸记录中缓存清理读取的部分(素材id)
 */
data class HistoryTextSticker(
    @SerializedName("effectId")
    override val effectId: Int
) : IHistorySticker

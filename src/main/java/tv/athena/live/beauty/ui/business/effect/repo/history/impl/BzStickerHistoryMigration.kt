/*
 * Reads one user's legacy sticker history and converts it into the list-based
 * LivingHistoryStickerList. The JSON comes from default shared preferences under a per-uid key.
 * Conversion runs only when the text holds one of the three older single-sticker field names. Each
 * old single sticker becomes a one-element list. The text and multi-text sticker objects are
 * reused after their locations are cleared in place by resetLocation. Returns null when no
 * old-format marker is found.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history.impl

import com.google.gson.Gson
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.repo.history.IHistoryMigration
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences

/**
 * 旧版本数据迁移实现，例如从低版本历史记录中迁移数据
 */
class BzStickerHistoryMigration(
    val uid: Long,
) : IHistoryMigration {

    companion object {
        const val TAG = "BaiZhanHistoryMigration"
    }

    /**
     * Mutates the given StickerLocation in place, so the sticker that holds it sees the cleared
     * values: the center and left/top fields become null, and locationX/Y become 0f.
     */
    private fun resetLocation(location: StickerLocation): Unit {
        LogWrapper.info(TAG, "resetLocation $location")
        // 要将旧数据的坐标位置清空
        location.centerX = null
        location.centerY = null
        location.leftX = null
        location.topY = null
        location.locationX = 0f
        location.locationY = 0f
    }

    override fun loadHistory(): StickerHistoryRepository.LivingHistoryStickerList? {
        // 读取旧版本的历史数据，然后转换成新版本的历史数据结构
        // 获取历史数据
        val textConfig = getDefaultSharedPreferences()
        // A missing key returns the "" default. An empty string contains none of the markers
        // below, so it ends at return null.
        val json = textConfig.getString("key_sticker_history_living_${uid}", "") ?: ""
        // Detection is a raw substring test on the JSON text, not a parse. A marker name appearing
        // anywhere in the text is enough to start conversion.
        if (json.contains("lastImageSticker")
            || json.contains("lastTextSticker")
            || json.contains("lastMultiTextSticker")
        ) {
            val result = StickerHistoryRepository.LivingHistoryStickerList()

            // 如果存在老版，进图版本数据 转化
            val lastGsonObject =
                Gson().fromJson(json, StickerHistoryRepository.LivingHistoryStickers::class.java)
            LogWrapper.info(TAG, "get sticker history last version, result=$lastGsonObject")
            // The image sticker is rebuilt rather than reused. Only the id, name, directory and
            // start time are copied, and its position comes from a fresh default StickerLocation.
            lastGsonObject.lastImageSticker?.run {
                val stickerArray =
                    ArrayList<StickerHistoryRepository.HistoryImageSticker>()
                stickerArray.add(
                    StickerHistoryRepository.HistoryImageSticker(
                        effectId,
                        name,
                        localDir,
                        StickerLocation(),
                        startTime
                    )
                )
                result.lastImageListStickers = stickerArray
            }
            lastGsonObject.lastTextSticker?.run {
                val stickerArray =
                    ArrayList<StickerHistoryRepository.HistoryTextSticker>()
                // Whatever getHistoryLocation() returns is cleared before the same sticker object
                // is added to its list.
                resetLocation(getHistoryLocation())
                stickerArray.add(this)
                result.lastTextSListStickers = stickerArray
            }
            lastGsonObject.lastMultiTextSticker?.run {
                val stickerArray =
                    ArrayList<StickerHistoryRepository.HistoryMultiTextSticker>()
                // Without a location there is nothing to reset.
                location?.let { resetLocation(it) }
                stickerArray.add(this)
                result.lastMultiTextListStickers = stickerArray
            }
            LogWrapper.info(TAG, "get sticker history final data=$result")
            // Lists for sticker kinds absent from the old data are left as
            // LivingHistoryStickerList sets them by default.
            return result
        }
        return null
    }
}

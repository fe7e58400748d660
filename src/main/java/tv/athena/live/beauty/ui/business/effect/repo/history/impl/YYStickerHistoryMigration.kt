/*
 * Migrates one legacy text sticker stored as a JSON file into the history format. The file path
 * comes from the common data service's migration provider. The path must be non-empty and contain
 * the uid. The file is read into a TextStickerItem, turned into a single HistoryTextSticker, its
 * text is pushed into historyRepo, and the source file is then deleted. Null is returned only for
 * a missing or mismatched path. An unreadable file yields an empty list object.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history.impl

import java.io.File
import tv.athena.live.beauty.core.framewrok.ICommonDataService
import tv.athena.live.beauty.ui.business.effect.data.StickerLocation
import tv.athena.live.beauty.ui.business.effect.repo.history.IHistoryMigration
import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.textcolor.StickerTextColor
import tv.athena.live.beauty.utils.JsonFileReader
import tv.athena.live.beauty.utils.LogWrapper

class YYStickerHistoryMigration(
    private val uid: Long,
    private val historyRepo: StickerHistoryRepository,
    private val commonDataService: ICommonDataService?
) : IHistoryMigration {

    companion object {
        const val TAG = "YYStickerHistoryMigration"
    }

    override fun loadHistory(): StickerHistoryRepository.LivingHistoryStickerList? {
        // 使用 JsonFileReader
        val filePath = commonDataService?.oldDataMigrationProvider?.getLegacyDataPath() ?: ""
        LogWrapper.info(TAG, "loadHistory: $filePath")
        if (filePath.isEmpty()) return null
        // 路径中需包含当前 uid
        if (!filePath.contains(uid.toString())) {
            LogWrapper.info(TAG, "loadHistory: ignore, uid not match")
            return null
        }
        val item =
            JsonFileReader<TextStickerItem>().readObjectFromJsonFile(
                filePath,
                TextStickerItem::class.java
            )
        LogWrapper.info(TAG, "loadHistory: item=$item")
        val data = StickerHistoryRepository.LivingHistoryStickerList()
        // With a null item, the empty data object is returned and the legacy file is left in
        // place.
        if (item != null) {
            val textStickerList = ArrayList<StickerHistoryRepository.HistoryTextSticker>(1)
            val imgFile = File(item.imgUrl)
            val localDir: String
            val resPathName: String
            // imgUrl is used as a local file path. A file that exists is split into its directory
            // and file name, and a missing file leaves both empty.
            if (imgFile.exists()) {
                localDir = imgFile.parent
                resPathName = imgFile.name
            } else {
                localDir = ""
                resPathName = ""
            }
            val sticker = StickerHistoryRepository.HistoryTextSticker(
                effectId = item.stickerId,
                name = "name",
                localDir = localDir,
                location = StickerLocation(0f, 0f),
                startTime = item.saveMillis,
                stickerText = item.text,
                resPathName = resPathName,
                aspect = item.width / item.height,
                effectWidth = item.width,
                textLimit = item.textLimitCount,
                chooseTextColor = item.textColor?.let {
                    // No chosen color is set when textColor is null. The outline color is carried
                    // along as it is.
                    StickerTextColor(
                        textColor = it,
                        outline = item.outlineColor
                    )
                },
                textColors = item.textColors?.takeIf { it.size > 0 }?.mapTo(ArrayList()) {
                    // Each legacy color pair is mapped into a new ArrayList. A null or empty
                    // source list leaves textColors null.
                    StickerTextColor(
                        textColor = it.text,
                        outline = it.outline
                    )
                }
            )
            textStickerList.add(sticker)
            data.lastTextSListStickers = textStickerList
            // 更新历史 text 内容
            historyRepo.updateHistoryText(item.stickerId.toString(), item.text)

            // 清理老数据
            try {
                // The legacy file is removed only after its content has been converted. The
                // boolean result of delete is not checked, and any exception is swallowed.
                val legacyFile = File(filePath)
                legacyFile.delete()
            } catch (e: Exception) {
                // ignore
            }
        }
        return data
    }
}

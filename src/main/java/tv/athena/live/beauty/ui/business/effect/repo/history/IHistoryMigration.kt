/*
 * Declares the single hook a legacy sticker-history source uses to supply converted data.
 */
package tv.athena.live.beauty.ui.business.effect.repo.history

interface IHistoryMigration {
    /**
     * 加载历史数据
     */
    fun loadHistory(): StickerHistoryRepository.LivingHistoryStickerList?
}

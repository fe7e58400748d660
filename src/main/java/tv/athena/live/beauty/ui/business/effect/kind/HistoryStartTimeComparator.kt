/*
 * Orders history stickers by ascending startTime. For example, start times 300 and 100 give a
 * positive result, so a sort puts the sticker with 100 first.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlin.comparisons.compareValues

import tv.athena.live.beauty.ui.business.effect.repo.history.StickerHistoryRepository

private class HistoryStartTimeComparator : Comparator<StickerHistoryRepository.IHistorySticker> {
    override fun compare(
        first: StickerHistoryRepository.IHistorySticker,
        second: StickerHistoryRepository.IHistorySticker
    ): Int {
        return compareValues(first.startTime, second.startTime)
    }
}

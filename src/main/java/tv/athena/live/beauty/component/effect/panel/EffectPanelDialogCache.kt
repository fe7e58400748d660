/*
 * Keeps the emoji panel's last chosen group and each group's scroll position in the repository's
 * shared EmojiDialogCache, creating a new cache whenever the repository holds none. With a null
 * repository each call builds a throwaway cache, so nothing is kept between calls.
 */
package tv.athena.live.beauty.component.effect.panel

import app.log.LogHelper
import tv.athena.live.beauty.component.effect.panel.EffectPanelDialogCacheRepository.EmojiDialogCache
import tv.athena.live.beauty.utils.LogWrapper

class EffectPanelDialogCache(private val panelDialogCacheRepo: EffectPanelDialogCacheRepository?) {

    companion object {
        private const val logTag = "PanelDialogCacheUtils"
    }

    private fun getOrCreateEmojiDialogCache(): EmojiDialogCache {
        // After a uid change or destroy has cleared the repository's cache, the new empty cache is
        // stored back so later calls share it.
        return panelDialogCacheRepo?.emojiDialogCache ?: EmojiDialogCache(null, HashMap()).apply {
            // 注意！！外层有“特殊情况”，每个uid不一样时需要重新new一个cache，有时候repository被置null了需要重新给它赋值
            panelDialogCacheRepo?.emojiDialogCache = this
        }
    }

    // 上次选择的 emojiGroup
    fun getLastChooseGroupBid(): String? {
        return getOrCreateEmojiDialogCache().lastChooseGroupBid
    }

    fun setEmojiLastChooseGroupBid(bid: String?) {
        LogHelper.logConcatError("[setEmojiLastChooseGroupBid] bid:", bid, logTag)
        getOrCreateEmojiDialogCache().lastChooseGroupBid = bid
    }

    // 对应分组的列表滚动位置
    fun getEmojiScrollHeight(bid: String): Int {
        // An unseen bid returns 0, and the write-back records that 0, so the map gains an entry
        // for every bid that is read.
        val scrollPositionItem = getOrCreateEmojiDialogCache().emojiDialogCacheMap[bid] ?: 0
        setEmojiScrollHeight(bid, scrollPositionItem)
        return scrollPositionItem
    }

    fun setEmojiScrollHeight(bid: String, height: Int) {
        LogWrapper.info(logTag, "[setEmojiScrollHeight] bid:$bid, height:$height")
        getOrCreateEmojiDialogCache().emojiDialogCacheMap[bid] = height
    }
}

/*
 * Keeps the matting panel's UI state: the last chosen tab's groupBid, whether a category tab was
 * clicked, and a scroll height per bid. All of it lives in the repository's dialogCache. The first
 * access creates that cache and stores it in the repository. With a null repository, each call
 * builds a fresh cache, so values that are set are not kept.
 */
package tv.athena.live.beauty.component.matting.cache

import java.util.HashMap
import tv.athena.live.beauty.component.matting.repository.MattingPanelDialogCacheRepository
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 抠图弹窗相关的缓存
 */
class MattingPanelDialogCache(
    /**
     * 抠图弹窗数据存储 [MattingPanelDialogCacheRepository]
     */
    private val repository: MattingPanelDialogCacheRepository?
) {

    companion object {
        private const val TAG = "MattingPanelDialogCache"
    }

    /**
     * Creates the cache on first use with no chosen bid and an empty height map, then writes it
     * back so later calls share the same object.
     */
    private fun getDialogCache() = repository?.dialogCache
        ?: MattingPanelDialogCacheRepository.MattingDialogCache(null, HashMap()).apply {
            repository?.dialogCache = this
        }

    /**
     * 获取上次选中的tab的groupBid
     */
    fun getMattingLastChooseGroupBid() = getDialogCache().lastChooseGroupBid.also {
        LogWrapper.info(TAG, "[getMattingLastChooseGroupBid] bid:$it")
    }

    /**
     * 获取当前tab滚动的高度，没有记录时为0
     */
    fun getMattingScrollHeight(bid: String) =
        (getDialogCache().mattingDialogCacheMap[bid] ?: 0).also {
            setMattingScrollHeight(bid, it)
        }

    /**
     * 获取是否点击过分类tab
     */
    fun getHasTabItemClick(): Boolean {
        val hasTabClick = getDialogCache().hasClickTabItem
        LogWrapper.info(TAG, "[getHasTabItemClick] hasTabItemClick:$hasTabClick")
        return hasTabClick
    }

    /**
     * 设置当前选中的tab的groupBid
     */
    fun setMattingLastChooseGroupBid(bid: String?) {
        LogWrapper.info(TAG, "[setMattingLastChooseGroupBid] bid:$bid")
        getDialogCache().apply {
            lastChooseGroupBid = bid
        }
    }

    /**
     * 设置当前tab滚动的高度
     */
    fun setMattingScrollHeight(bid: String, height: Int) {
        LogWrapper.info(TAG,"[setMattingScrollHeight] bid:$bid, height:$height")
        // The missing key is only logged; the height is still stored below.
        if (!getDialogCache().mattingDialogCacheMap.containsKey(bid)) {
            LogWrapper.error(TAG, "[setMattingScrollHeight] error not contain bid:$bid, height:$height")
        }
        getDialogCache().mattingDialogCacheMap[bid] = height
    }

    /**
     * 设置是否点击过分类tab
     */
    fun setHasTabItemClick(hasClick: Boolean) {
        LogWrapper.info(TAG, "[setHasTabItemClick] hasClick:$hasClick")
        getDialogCache().apply {
            hasClickTabItem = hasClick
        }
    }

}

/*
 * Pushes each emitted list of emoji groups into the pager adapter, binds the tab layout to the
 * pager, picks the group tab to select, refreshes the tabs and schedules a delayed tab scroll. The
 * extension function collects the flow with this collector, so every new list repeats the whole
 * sequence, including a fresh bind.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 收集emoji分组列表，更新PagerAdapter与分组标签
 *
 * @property defaultTabIndex 传给分组页面更新的默认索引
 */
private class EmojiListCollector(
    val adapter: EmojiEffectViewPageAdapter,
    val fragment: EmojiEffectViewPageDialogFragment,
    val defaultTabIndex: Int
) : FlowCollector<List<EmojiEffect>> {

    override suspend fun emit(emojiList: List<EmojiEffect>) {
        LogWrapper.info("EmojiEffectViewPageDialogFragment", "emojiListFlow size:" + emojiList.size)
        adapter.groups = emojiList
        // 显示分组标签
        val tabLayout =
            fragment.requireView().findViewById<LiveTempTabLayout>(R.id.D1)
        val viewPager =
            fragment.requireView().findViewById<ViewPager2>(R.id.G1)
        tabLayout.bindViewPager(
            viewPager, TabSelectionListener(adapter)
        )
        // The default bid is resolved in this order: a forced group bid, then the page view
        // model's current group bid, then the fixed "recommendexpression" bid.
        val defaultTabBid = getForceGroupBid(fragment)
            ?: getPageViewModelOf(fragment)?.currentGroupBid ?: "recommendexpression"
        updateViewPageTabsOf(fragment, adapter, defaultTabBid, emojiList, defaultTabIndex)
        // The scroll runs about 500 ms later on the tab layout's message queue. By then the tab
        // refresh above has already run.
        tabLayout.postDelayed(DelayedTabScroll(fragment,emojiList),500)
    }
}

internal suspend fun Flow<List<EmojiEffect>>.collectEmojiList(
    adapter: EmojiEffectViewPageAdapter,
    fragment: EmojiEffectViewPageDialogFragment,
    defaultTabIndex: Int
) {
    collect(
        EmojiListCollector(
            adapter,
            fragment,
            defaultTabIndex
        )
    )
}

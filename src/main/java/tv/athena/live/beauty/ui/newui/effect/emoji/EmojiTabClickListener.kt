/*
 * Handles a tab click by mapping the index to a bid through the adapter. It makes that bid the
 * page view model's selected bid, reports the tab name as a module click, and logs both. A null
 * receiver skips its step.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.utils.LogWrapper

internal class EmojiTabClickListener(
    private val adapter: EmojiEffectViewPageAdapter,
    private val fragment: EmojiEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClick(tabIdx: Int) {
        val s = adapter.getBidAt(tabIdx)
        fragment.getPageViewModelOf()?.setSelectedBid(s)
        fragment.componentViewModel?.statisticsReport?.reportModuleClick(adapter.tabNameOf(tabIdx))
        LogWrapper.info(
            "EmojiEffectViewPageDialogFragment",
            "[onClicked] tabIdx:" + tabIdx + ", bid:" + s
        )
    }
}

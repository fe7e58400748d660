/*
 * Collects effect-group lists, feeds each list to the pager adapter, rebinds the tab layout to the
 * pager and then picks which tab to select by group bid. It picks the recommend group when the
 * panel has not been shown yet and that group is not first. Otherwise it uses the fallback bid.
 */
package tv.athena.live.beauty.ui.matting.view

import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.effectGroupsToString
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectViewPageAdapter
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun collectMattingList(
    flow: Flow<Any>,
    viewPageDialogFragment: MattingEffectViewPageDialogFragment,
    adapter: MattingEffectViewPageAdapter,
    defaultTabIndex: Int
) {
    flow.collect {
        val list = it as List<EffectGroup>
        LogWrapper.info(
            "MattingEffectViewPageDialogFragment",
            "mattingListFlow size:${list.size} list:${effectGroupsToString(list)}"
        )
        // An empty list leaves the panel as it is, but the adapter and tabs are still updated
        // below.
        if (list.size > 0) {
            viewPageDialogFragment.showMattingPanel()
        }
        adapter.setEffectGroups(list)
        val tabLayout = viewPageDialogFragment.requireView().findViewById<LiveTempTabLayout>(R.id.Z1)
        val viewPage = viewPageDialogFragment.requireView().findViewById<ViewPager2>(R.id.a2)
        tabLayout.bindViewPager(viewPage, TabPageSelectionListener(adapter))

        var indexBid = "virtual_recomme"
        var any = false
        // Fallback order is the forced group bid, then the view model's panelDialogKeyword, then
        // "virtual_recomme".
        val lastForceRecommendGroupBid = viewPageDialogFragment.getForceGroupBid() ?: viewPageDialogFragment.getViewModel()?.panelDialogKeyword ?: "virtual_recomme"

        var recommeIndex = -1
        // Keeps the index of the first group whose bid is "virtual_recomme", or -1 when no group
        // has that bid.
        list?.forEachIndexed { index, effectGroup ->
            if (recommeIndex == -1 && effectGroup.bid == "virtual_recomme") {
                recommeIndex = index
            }
        }
        var lastBid = lastForceRecommendGroupBid
        viewPageDialogFragment.getViewModel()?.let {
            // Example: with bids [a, virtual_recomme] and the panel not yet shown, recommeIndex is
            // 1, so indexBid stays "virtual_recomme". At index 0 or -1, or once the panel has been
            // shown, lastBid is used.
            if (!it.isPanelDialogShown && recommeIndex > 0) { //使用2个判断条件
                any = true
            } else {
                indexBid = lastBid
            }
        } ?: run {
            indexBid = lastBid
            LogWrapper.info("MattingEffectViewPageDialogFragment", "mattingListFlow error mViewModel null")
        }
        LogWrapper.info("MattingEffectViewPageDialogFragment", "mattingListFlow size:${list?.size} forceRecommedIndex:$any lastBid:$indexBid recommeIndex:$recommeIndex forceGroupBid:${viewPageDialogFragment.getForceGroupBid()}")
        viewPageDialogFragment.selectTab(adapter, indexBid, list, defaultTabIndex)
    }
}

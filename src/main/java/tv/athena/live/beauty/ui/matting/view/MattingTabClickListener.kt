/*
 * A tab click handler that turns a tab index into its bid through the adapter and pushes it into
 * the fragment's view model as the keyword.
 */
package tv.athena.live.beauty.ui.matting.view

import tv.athena.live.beauty.ui.matting.view.list.MattingEffectViewPageAdapter
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.utils.LogWrapper

class MattingTabClickListener(
        private val adapter: MattingEffectViewPageAdapter,
        private val fragment: MattingEffectViewPageDialogFragment
) : LiveTempTabLayout.TabClickListener {
    override fun onTabClick(tabIdx: Int) {
        val keyword = adapter.getBidAt(tabIdx)
        LogWrapper.info("MattingEffectViewPageDialogFragment", "[onClicked] tabIdx:$tabIdx, bid:$keyword mViewModel:${fragment.viewModelOf()}")
        // The panel switch is set before the keyword. Both calls are skipped when the view model
        // is null, though the click is still logged.
        fragment.viewModelOf()?.setPanelSwitch(true)
        fragment.viewModelOf()?.setKeyword(keyword)
    }
}

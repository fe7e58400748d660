/*
 * Handles a click on one tab: it clears that tab's red point at most once, saves the item's tab
 * index as the last beauty id and records the tab name for statistics.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlin.jvm.internal.Ref

import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTabLayout

class TabClickListener(
    private val index: Int,
    private val redPointRef: Ref.ObjectRef<RedPoint?>,
    private val fragment: BeautyEffectViewPageFragment,
    private val item: BeautyEffectViewPageAdapter.Item,
    private val layout: LiveTabLayout
) : LiveTabLayout.ExtClickListener {

    override fun onTabClick() {
        LogWrapper.info("BeautyEffectViewPageFragment", "ent_beauty_effect_tabs onClicked setBeautyLastTabIndex, index:$index")
        // Nulling the shared Ref means the hide and the update run only on the first click after a
        // red point was set, and other holders of the Ref see the change.
        redPointRef.element?.let {
            redPointRef.element = null
            layout.setRedPointVisible(index, false)
            fragment.pageEffectDataApi?.updateRedPoint(it, false)
        }
        fragment.componentViewModel?.panelDialogCache?.setLastBeautyId(item.tabIndex)
        // The name is looked up by layout index, while the saved id uses item.tabIndex. With no
        // adapter the recorded name is empty.
        fragment.componentViewModel?.beautyStatisticsReport?.setTabName("${fragment.pageAdapter?.tabNameOf(index) ?: ""}")
    }
}

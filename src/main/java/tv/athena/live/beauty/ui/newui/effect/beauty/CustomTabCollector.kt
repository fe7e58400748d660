/*
 * Collects custom tab configurations from a flow and inserts each one into the fragment's page
 * adapter. After each insert it rebinds the tab layout to the pager so the new tab appears.
 * Nothing happens while the adapter is null.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import androidx.viewpager2.widget.ViewPager2

import kotlinx.coroutines.flow.Flow

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.api.CustomTabConfig
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTabLayout
import tv.athena.live.beauty.utils.LogWrapper

suspend fun collectCustomTabs(
    customTabFlow: Flow<Any?>,
    fragment: BeautyEffectViewPageFragment,
) {
    customTabFlow.collect {
        // A null emission is skipped. Any non-null value that is not a CustomTabConfig makes the
        // cast throw, which ends the collection with that exception.
        val config = it as CustomTabConfig? ?: return@collect
        LogWrapper.info("BeautyEffectViewPageFragment", "observeCustomTab $config")
        fragment.pageAdapter?.addCustomTab(
            id = config.idValue,
            name = config.nameValue,
            fragment = config.fragmentValue,
            insertPosition = config.insertPositionValue
        )
        // 重新绑定标签栏与 ViewPager
        fragment.pageAdapter?.apply {
            val tabBar: LiveTabLayout? = fragment.view?.findViewById(R.id.C1)
            // requireView is only reached when tabBar was found, which already means the view
            // exists. Rebinding lets the layout pick up the new tab's name through tabNameOf.
            tabBar?.bindViewPagerWithNamer(fragment.requireView().findViewById<ViewPager2>(R.id.D1), this::tabNameOf)
        }
    }
}

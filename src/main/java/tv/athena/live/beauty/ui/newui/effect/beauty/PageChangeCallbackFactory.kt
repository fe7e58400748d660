/*
 * Builds a ViewPager2 page-change callback for the fragment. On each page selection it emits a
 * TabChangeEvent, then starts or stops the per-tab face data and progress collection chosen by tab
 * id. It then refreshes tab-dependent state and records the selected tab index in the page view
 * model. Tab ids 0, 1 and 2 get dedicated handling, and any other id falls to the default
 * branches.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.widget.FrameLayout

import androidx.viewpager2.widget.ViewPager2

import app.log.LogHelper

import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.api.TabChangeEvent
import tv.athena.live.beauty.ui.newui.utils.setViewGone

/**
 * As a function type, an instance can be passed wherever a callback factory is expected, and each
 * invoke returns a new callback object.
 */
class PageChangeCallbackFactory(private val fragment: BeautyEffectViewPageFragment) :
    () -> ViewPager2.OnPageChangeCallback {

    override fun invoke(): ViewPager2.OnPageChangeCallback {

        return object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val tabId: Int? = fragment.pageAdapter?.tabIdOf(position)
                // Without an adapter the name is empty.
                val tabName: String = fragment.pageAdapter?.tabNameOf(position) ?: ""

                LogHelper.appendStringValue(
                    StringBuilder("[onPageSelected] position:").append(position).append(", tabId:").append(tabId)
                        .append(", tabName:"),
                    tabName,
                    "BeautyEffectViewPageFragment"
                )

                // tryEmit does not suspend, and its false result on a full flow is ignored. A
                // missing tab id is sent as -1, so with no adapter at position 3 the event is
                // TabChangeEvent(3, -1, "").
                fragment.componentViewModel?.tabChangeEvents?.tryEmit(
                    TabChangeEvent(
                        position,
                        tabId ?: -1,
                        tabName
                    )
                )

                // Tab 0 starts face data collection. Every other tab, including a null id, cancels
                // any running face data job and hides the view found under A1.
                when (tabId) {
                    0 -> {
                        fragment.collectSimpleFaceData()
                    }
                    else -> {
                        // 立即停止原有的实时数据监听
                        fragment.faceDataJob?.cancel()

                        // 隐藏进度条
                        val progressBarsLayout = fragment.view?.findViewById<FrameLayout>(R.id.A1)
                        progressBarsLayout?.setViewGone()
                    }
                }

                fragment.updateTabDependentState()

                // getOrNull keeps a position past the adapter's items from throwing; in that case
                // the index is not updated.
                fragment.pageAdapter?.items?.getOrNull(position)?.let {
                    fragment.pageViewModel?.setSelectedTabIndex(it.tabIndex)
                }

                // 切换页面进度条也要切换
                fragment.pageAdapter?.apply {
                    // Each of tabs 1, 2 and 0 sets its own tab type string on the statistics
                    // report and starts collecting that tab's progress. Other ids do nothing here,
                    // and the whole step is skipped without an adapter.
                    when (tabId) {
                        1 ->{
                            componentViewModel?.beautyStatisticsReport?.setTabType("2")
                            fragment.collectStyleFilterProgress()
                        }

                        2 ->{
                            componentViewModel?.beautyStatisticsReport?.setTabType("3")
                            fragment.collectCommonFilterProgress()
                        }

                        0 ->{
                            componentViewModel?.beautyStatisticsReport?.setTabType("1")
                            fragment.collectFaceBeautyProgress()
                        }

                        else ->{}
                    }

                }

            }
        }
    }
}

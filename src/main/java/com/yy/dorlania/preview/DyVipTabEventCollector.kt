/*
 * Updates the VIP notice when the beauty tab changes. Tab 2 checks the current filter effect id
 * and tab 1 the current style effect id, both read from BeautyModifyStatus. A white-listed id
 * hides the notice, and any other id refreshes it. Every other tab, including a null event, hides
 * the notice. Tab 100 also first dismisses the beauty panel and, when no effect items are
 * selected, shows the beauty formula with 0 and "4".
 */
package com.yy.dorlania.preview

import com.valvatec.camera.BeautyManagerProxy
import com.yy.dorlania.beauty.BeautyModifyStatus
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.api.TabChangeEvent

internal class DyVipTabEventCollector(private val activity: GLCameraActivity) :
    FlowCollector<TabChangeEvent?> {
    override suspend fun emit(value: TabChangeEvent?) {
        // A null event gives a null tabIdentifier, which matches neither 2 nor 1 and falls through
        // to the last branch.
        if (value?.tabIdentifier == 2) {
            val eventId =
                BeautyModifyStatus.beautyEffectIdFlow.value
            if (activity.pageViewModel.isInWhiteList(eventId)) {
                activity.vipNoticeView?.hideView()
            } else {
                activity.vipNoticeView?.refreshData(eventId)
            }
        } else if (value?.tabIdentifier == 1) {
            val eventId =
                BeautyModifyStatus.styleEffectIdFlow.value
            if (activity.pageViewModel.isInWhiteList(eventId)) {
                activity.vipNoticeView?.hideView()
            } else {
                activity.vipNoticeView?.refreshData(eventId)
            }
        } else {
            if (value?.tabIdentifier == 100) {
                MLog.logInfo("GLCameraActivity", "getCurBeautyTabEvent: $value")
                // The panel is dismissed in both branches. Only an empty selection also shows the
                // formula.
                if (activity.pageViewModel.getSelectedEffectItems().isEmpty()) {
                    BeautyManagerProxy.dismissBeautyPanel()
                    activity.callShowBeautyFormula(0, "4")
                } else {
                    BeautyManagerProxy.dismissBeautyPanel()
                }
            }
            // This runs for tab 100 as well as for every other unmatched tab.
            activity.vipNoticeView?.hideView()
        }
    }
}

/*
 * Reacts to style-up effect id changes. A non-zero id is passed to the view model as effect type
 * 1. While tab 1 is current, the VIP notice is hidden for a white-listed id and refreshed with the
 * id otherwise.
 */
package com.yy.dorlania.preview

import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

internal class DyVipStyleUpIdCollector(private val activity: GLCameraActivity) :
    FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value != 0) {
            MLog.logInfo("GLCameraActivity", "getBeautyStyleUpIdChanged: $value")
            activity.pageViewModel.onEffectChanged(
                1,
                value
            )
            // With a null tab event or any other tab, the effect is still recorded but the notice
            // is left as it is.
            if (activity.pageViewModel.tabChangeFlow.value?.tabIdentifier == 1) {
                if (activity.pageViewModel.isInWhiteList(value)) {
                    activity.vipNoticeView?.hideView()
                } else {
                    activity.vipNoticeView?.refreshData(value)
                }
            }
        } else {
            // An id of 0 always hides the notice, whatever tab is current.
            activity.vipNoticeView?.hideView()
        }
    }
}

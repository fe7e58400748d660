/*
 * Reacts to filter effect id changes. A non-zero id is passed to the view model as effect type 2.
 * While tab 2 is current, the VIP notice is hidden for a white-listed id and refreshed with the id
 * otherwise.
 */
package com.yy.dorlania.preview

import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

internal class DyVipFilterIdCollector(private val activity: GLCameraActivity) :
    FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value != 0) {
            MLog.logInfo("GLCameraActivity", "getBeautyFilterIdChanged: $value")
            activity.pageViewModel.onEffectChanged(2, value)
            if (activity.pageViewModel.tabChangeFlow.value?.tabIdentifier == 2) {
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

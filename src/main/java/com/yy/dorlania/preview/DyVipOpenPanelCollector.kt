/*
 * Opens the beauty panel when the view model emits a non-null request. typeValue 1 maps to the
 * StyleUp tab, 2 to Filter, and any other value to Beauty.
 */
package com.yy.dorlania.preview

import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

internal class DyVipOpenPanelCollector(private val activity: GLCameraActivity) :
    FlowCollector<GLPageViewModel.OpenBeautyPanel?> {
    override suspend fun emit(value: GLPageViewModel.OpenBeautyPanel?) {
        if (value != null) {
            MLog.logInfo("GLCameraActivity", "getOpenBeautyPanel: $value")
            val tabId = when (value.typeValue) {
                1 -> "StyleUp"
                2 -> "Filter"
                else -> "Beauty"
            }
            // The remaining arguments are fixed at 0 and an empty string. Null emissions do
            // nothing.
            activity.callOpenBeautyPanel(tabId, 0, "")
        }
    }
}

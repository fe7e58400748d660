/*
 * Collects beauty-type values and restyles two tab labels so that exactly one appears selected.
 * Each emission first asks the activity to refresh its beauty UI, then sets colors, selection and
 * the PC hint view's visibility depending on whether the value is YYCAMPRO.
 */
package com.dorlania.rtc

import android.view.View
import android.widget.TextView
import com.duowan.basesdk.app.BeautyType
import com.yy.dorlania.R
import com.yy.mobile.util.log.MLog
import kotlinx.coroutines.flow.FlowCollector

/** 美颜 Tab 切换 UI 收集器。 */
class RtcVideoActivityBeautySwitchCollector(
    private val activity: RtcVideoActivity,
    private val yyCamTab: TextView,
    private val otherTab: TextView,
) : FlowCollector<BeautyType> {
    override suspend fun emit(value: BeautyType) {
        MLog.logInfo(
            "RtcVideoActivity",
            "initBeautySwitchLayout beautyType: $value"
        )
        activity.refreshBeautyUi()
        val isYYCamera = BeautyType.YYCAMPRO == value
        // YYCAMPRO highlights yyCamTab and shows the PC hint; every other type highlights otherTab
        // and hides the hint, and a null hint view is skipped.
        if (isYYCamera) {
            yyCamTab.setTextColor(activity.getColor(R.color.colorUpperN))
            yyCamTab.isSelected = true
            otherTab.isSelected = false
            otherTab.setTextColor(activity.getColor(com.yy.mobile.framework.R.color.B0))
            activity.getPcHintView()?.visibility = View.VISIBLE
        } else {
            yyCamTab.setTextColor(activity.getColor(com.yy.mobile.framework.R.color.B0))
            yyCamTab.isSelected = false
            otherTab.setTextColor(activity.getColor(R.color.colorUpperN))
            otherTab.isSelected = true
            activity.getPcHintView()?.visibility = View.GONE
        }
    }
}

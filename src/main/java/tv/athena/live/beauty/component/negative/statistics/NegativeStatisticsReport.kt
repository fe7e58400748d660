/*
 * Sends statistics events through the provider inherited from BaseStatisticsReport, tagging each
 * with the logged-in user's id.
 */
package tv.athena.live.beauty.component.negative.statistics

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.statistice.BaseStatisticsReport
import tv.athena.live.beauty.core.framewrok.ILoginService
import tv.athena.live.beauty.utils.LogWrapper

internal class NegativeStatisticsReport(beautyComponentContext: BeautyComponentContext) :
    BaseStatisticsReport(beautyComponentContext) {


    companion object {
        private const val TAG = "NegativeStatisticsReport"
    }

    /**
     * Fetched once at construction, but getUid is called on every report, so the id reflects the
     * login state at that moment.
     */
    private val loginService: ILoginService = beautyComponentContext.commonService.getLoginService()

    /**
     * 上报 toast 展示事件，行为数据传 live_ste=2，temp_id=33554534
     */
    fun reportToastShow(label: String) {
        LogWrapper.debug(TAG, "reportNegativeFeedbackToastShow: $label")
        // linkedMapOf keeps insertion order, so the provider receives aid, live_ste and temp_id in
        // that order.
        val map = linkedMapOf<String, String>()
        map["aid"] = loginService.getUid().toString()
        map["live_ste"] = "2"
        map["temp_id"] = "33554534"

        reportProvider.reportEvent(
            "bty50101",
            label,
            map
        )
    }

}

/*
 * Sends beauty-panel analytics events through the statistics provider taken from the beauty
 * config. Each public method logs, then calls reportEvent with a fixed event id, a fixed sub-id
 * and a map of parameters. Titles, popup names and the operation name in reportRevealDataOperator
 * pass through urlEncodeOrNone first. The first-module click also attaches a live-state code read
 * from the live status service.
 */
package tv.athena.live.beauty.component.common.statistics

import tv.athena.live.beauty.component.common.utils.hasLiveRepositoryFromStatus
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 公共模块的数据上报
 */
class CommonStatisticsReport(
    liveBeautyConfig: ILiveBeautyConfig,
    val liveStatusService: ILiveStatusService
) {

    companion object {
        private const val TAG = "CommonStatisticsReport"
    }

    /**
     * Read once at construction, so if the config later returns a different provider, this class
     * keeps using the old one.
     */
    private val statisticsReportProvider: IStatisticsReportProvider = liveBeautyConfig.statisticsReportProvider

    fun reportFirstBeautyModuleClick(title: String) {
        LogWrapper.info(TAG, "firstBeautyModuleClick: $title")
        statisticsReportProvider.reportEvent(
            "bty51001", "0001",
            mapOf(
                "bty_fir_mde_type" to title.urlEncodeOrNone(),
                "live_ste" to getLiveStateCode()
            )
        )
    }

    //===============美颜数据上报弹框选项====================

    fun reportOvoDataReloadDialog() {
        LogWrapper.debug("[statistics-report]", "[CommonStatisticsReport][reportOvoDataReloadDialog]")
        // The dialog-shown event carries no parameters, only its two ids.
        statisticsReportProvider.reportEvent("bty51002", "0031", emptyMap())
    }

    fun reportOvoDataReloadOperate(operate: String) {
        LogWrapper.debug("[statistics-report]", "[CommonStatisticsReport][reportOvoDataReloadOperate] $operate")
        statisticsReportProvider.reportEvent("bty51002", "0032", mapOf("item_name" to operate))
    }

    fun reportRevealData(pupName: String) {
        LogWrapper.debug("[statistics-report]", "[reportRevealData]")
        statisticsReportProvider.reportEvent("bty51002", "0029", mapOf("pup_name" to pupName.urlEncodeOrNone()))
    }

    // 弹框内容选择上报
    fun reportRevealDataOperator(pupName: String, operate: String) {
        LogWrapper.debug("[statistics-report]", "[reportRevealDataOperator] $operate")
        statisticsReportProvider.reportEvent(
            "bty51002",
            "0030",
            mapOf(
                "item_name" to operate.urlEncodeOrNone(),
                "pup_name" to pupName.urlEncodeOrNone()
            )
        )
    }

    /**
     * Delegates to the hasLiveRepositoryFromStatus extension on the live status service; its
     * string result is sent as live_ste.
     */
    private fun getLiveStateCode(): String {
        return liveStatusService.hasLiveRepositoryFromStatus()
    }
}

/*
 * Times how long promotion dialogs and promotion entries stay shown and sends one statistics event
 * per pairing through the provider from the live beauty config. recordDialogStart and
 * recordEntryStart store a timestamped entity keyed by effect id, each in its own map.
 * reportPromotionDialog and reportPromotionEntry remove that entity and send its type, start time,
 * the current time, effect id and URL-encoded name. A report with no earlier matching start sends
 * nothing, so the start call must come first. reportDialogClose sends a fixed event and reads
 * neither map.
 */
package tv.athena.live.beauty.component.common.promotion.statistics

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

class PromotionStatisticsReport(
    private val beautyComponentContext: BeautyComponentContext
) {
    private val statisticsReportProvider: IStatisticsReportProvider = beautyComponentContext.liveBeautyConfig.statisticsReportProvider
    /**
     * Pending dialog starts keyed "promotion_<id>"; an entity stays here from recordDialogStart
     * until reportPromotionDialog removes it.
     */
    private val dialogReports = ConcurrentHashMap<String, PromotionReportEntity>()
    /**
     * Pending entry starts with the same key form; they are kept apart from dialog starts and
     * cleared only by reportPromotionEntry.
     */
    private val entryReports = ConcurrentHashMap<String, PromotionReportEntity>()


    fun recordDialogStart(serverEffect: ServerEffect, type:String) {
        // Start records and reports on dialogReports share this map's monitor, so they run one
        // after another.
        synchronized(dialogReports) {
            val key = PROMOTION_TYPE + "_" + serverEffect.id
            val curTime = System.currentTimeMillis()
            val reportInfo = PromotionReportEntity(serverEffect,curTime,type)
            // A second start for the same id replaces the first, so only the latest start time
            // gets reported.
            dialogReports[key] = reportInfo
            LogWrapper.info(TAG, "promotionDialogStartShow: [$key, $curTime $reportInfo $type]")
        }
    }

    fun recordEntryStart(serverEffect: ServerEffect,type:String) {
        synchronized(entryReports) {
            val key = PROMOTION_TYPE + "_" + serverEffect.id
            val curTime = System.currentTimeMillis()
            val reportInfo = PromotionReportEntity(serverEffect, curTime,type)
            entryReports[key] = reportInfo
            LogWrapper.info(TAG, "promotionEntryStartShow: [$key, $curTime $reportInfo]")
        }
    }

    /**
     * Sends the fixed close event without touching dialogReports, so any pending dialog start
     * stays stored.
     */
    fun reportDialogClose() {
        LogWrapper.info("[statistics-report]", "reportDialogPromotionClose")
        val reportMap = mutableMapOf<String, String>()
        reportMap["butn_type"] = "2" // 按钮类型
        statisticsReportProvider.reportEvent(
            "60134706",
            "n2212",
            reportMap
        )
    }


    fun reportPromotionDialog(serverEffect: ServerEffect) {
        synchronized(dialogReports) {
            val key = PROMOTION_TYPE + "_" + serverEffect.id
            // remove both fetches and clears the start, so a second report for the same effect
            // finds null and sends no event.
            val report = dialogReports.remove(key)
            LogWrapper.info(TAG, "reportPromotionDialog: $key, reportEntity=$report")
            if (report != null) {
                val effect = report.serverEffect
                val type = report.type

                val curTime = System.currentTimeMillis()
                val startTime = report.startTime
                LogWrapper.info("[statistics-report]", "reportPromotionDialog type:$type,  curTime=$curTime s startTime=$startTime s effect=${effect}")
                val reportMap = mutableMapOf<String, String>()
                reportMap["spec_eft_mde_type"] = type // 特效模式
                // For example, a dialog recorded at 1000 and reported at 4500 gives bgn_time 1000
                // and end_time 4500, both in epoch milliseconds.
                reportMap["bgn_time"] = startTime.toString() // 开始时间
                reportMap["end_time"] = curTime.toString() // 结束时间
                reportMap["spec_eft_id"] = effect.id.toString() // 特效id
                reportMap["adj_item_name"] = effect.name.urlEncodeOrNone()
                statisticsReportProvider.reportEvent(
                    "60134704",
                    "n2212",
                    reportMap
                )
            }
        }
    }


    /**
     * Takes a bare id instead of a ServerEffect. It matches only when the id renders to the same
     * text that serverEffect.id produced in recordEntryStart, so 42 finds "promotion_42".
     */
    fun reportPromotionEntry(ovoId: Int) {
        synchronized(entryReports) {
            val key = PROMOTION_TYPE + "_" + ovoId
            val report = entryReports.remove(key)
            LogWrapper.info(TAG, "reportPromotionEntry: $key, reportEntity=$report")
            if (report != null) {
                val effect = report.serverEffect
                val type = report.type
                val curTime = System.currentTimeMillis()
                val startTime = report.startTime
                LogWrapper.info("[statistics-report]", "reportPromotionEntry type:$type,  curTime=$curTime s startTime=$startTime s effect=${effect}")
                val reportMap = mutableMapOf<String, String>()
                reportMap["spec_eft_mde_type"] = type // 特效模式
                reportMap["bgn_time"] = startTime.toString() // 开始时间
                reportMap["end_time"] = curTime.toString() // 结束时间
                reportMap["spec_eft_id"] = effect.id.toString() // 特效id
                reportMap["adj_item_name"] = effect.name.urlEncodeOrNone()
                statisticsReportProvider.reportEvent(
                    "60134705",
                    "n2212",
                    reportMap
                )
            }
        }
    }


    companion object{
        private const val TAG = "PromotionStatisticsReport"
        /**
         * This prefix is shared by both maps' keys. Dialog and entry keys for one effect are
         * identical but stay apart because they live in separate maps.
         */
        private const val PROMOTION_TYPE = "promotion"
    }
}

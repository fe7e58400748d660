/*
 * Sends sticker panel analytics events through the reportProvider inherited from
 * BaseStatisticsReport, all under event bid bty51005 with sub ids 0001 to 0005. Effect and module
 * names pass through urlEncodeOrNone before they become parameters. Applying an effect records its
 * start with recordEffectStart. Cancelling reads the start back through getAndClearEffectUseTime
 * with the same id and name, and reports begin and end times. Apply and cancel also forward to the
 * optional effectApplyStatisticsCallback with the constant 6.
 */
package tv.athena.live.beauty.component.sticker.statistics

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.statistice.BaseStatisticsReport
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

class StickerStatisticsReport constructor(beautyComponentContext: BeautyComponentContext) :
    BaseStatisticsReport(
        beautyComponentContext
    ) {

    companion object {
        private const val TAG = "StickerStatisticsReport"
    }

    /**
     * 点击模块
     */
    fun reportModuleClick(name: String) {
        LogWrapper.info(TAG, "reportStickerModuleClick: $name")
        val bid =
            "bty51005"
        val paramMap =
            mapOf(
                "bty_sec_mde_type" to name.urlEncodeOrNone()
            )
        // Sub id 0001 marks a module click; the raw name goes to the log, while the encoded name
        // is sent.
        reportProvider.reportEvent(bid, "0001", paramMap)
    }

    /**
     * 贴纸点击
     */
    fun reportEffectClick(effectId: Int, effectName: String) {
        LogWrapper.info(
            TAG, "stickerEffectClick: $effectId, $effectName")
        reportProvider.reportEvent(
            "bty51005",
            "0002",
            mapOf(
                "adj_item_id" to "$effectId",
                "adj_item_name" to effectName.urlEncodeOrNone()
            )
        )
    }

    /**
     * 贴纸应用
     */
    fun reportEffectApply(effectId: Int, effectName: String) {
        LogWrapper.info(
            TAG, "stickerEffectApply: $effectId, $effectName")
        reportProvider.reportEvent(
            "bty51005",
            "0003",
            mapOf(
                "adj_item_id" to "$effectId",
                "adj_item_name" to effectName.urlEncodeOrNone()
            )
        )
        // The start time is stored only after the apply event is sent, for the later cancel report
        // to read back.
        recordEffectStart(effectId, effectName)

        // The callback is optional; when none is set, this forwarding is skipped.
        context.commonService.commonDataService.effectApplyStatisticsCallback
            ?.onEffectApply(6, effectId, effectName)
    }

    /**
     * 贴纸取消
     */
    fun reportEffectCancel(effectId: Int, effectName: String) {

        val endTime = System.currentTimeMillis()
        val startTime = getAndClearEffectUseTime(effectId, effectName)
        // Gives the duration in seconds, used only for the log; for example, a start of 1000 ms
        // and an end of 4500 ms give 3.5.
        val stickerUseTime = (endTime - startTime) / 1000.0

        LogWrapper.info(
            "[statistics-report]", "stickerEffectCancel: $effectId, $effectName, useTime=$stickerUseTime s"
        )

        // The event carries raw millisecond timestamps as strings, not the computed duration.
        reportProvider.reportEvent(
            "bty51005",
            "0004",
            mapOf(
                "adj_item_id" to "$effectId",
                "adj_item_name" to effectName.urlEncodeOrNone(),
                "bgn_time" to startTime.toString(),
                "end_time" to System.currentTimeMillis().toString()
            )
        )

        context.commonService.commonDataService.effectApplyStatisticsCallback
            ?.onEffectCancel(6, effectId, effectName)
    }

    /**
     * 点了禁用的特效，弹出toast时上报
     */
    fun reportForbiddenToast() {
        LogWrapper.info("[statistics-report]", "[reportStickerForbiddenToast]")
        // No parameters are attached; the sub id alone marks the forbidden-effect toast.
        reportProvider.reportEvent(
            "bty51005",
            "0005",
            mapOf()
        )
    }
}

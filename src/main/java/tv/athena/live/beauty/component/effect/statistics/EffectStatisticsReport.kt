/*
 * Records and sends statistics events for sticker effects: clicks, module clicks, apply, cancel
 * and favourite toggles, each sent through the configured IStatisticsReportProvider with a
 * URL-encoded name and the current live state. Applying an effect stores its start time in
 * useStartTimes, and cancelling it takes that time back out, so apply and cancel for the same id
 * and name must pair up. Apply and cancel also notify the common data service's effect callback
 * and start or stop the promotion report for that effect id. reset drops all pending start times.
 */
package tv.athena.live.beauty.component.effect.statistics

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.common.promotionStateService
import tv.athena.live.beauty.component.common.utils.hasLiveRepository
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.ui.statistics.putIfNotNull
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 专门处理贴图业务数据汇报
 */
public class EffectStatisticsReport(beautyComponentContext: BeautyComponentContext) {
    /**
     * Shared context; it supplies the report provider, the common services and the live state for
     * every event.
     */
    private val context: BeautyComponentContext = beautyComponentContext

    /**
     * Read once at construction, so every report goes to the provider configured when this object
     * was built.
     */
    private val statisticsReportProvider: IStatisticsReportProvider =
            context.liveBeautyConfig.statisticsReportProvider

    /**
     * 记录的贴图使用开始时间
     * key=ovoId_ovoName
     * value=startTimeOfUse(ms)
     */
    private val useStartTimes = ConcurrentHashMap<String, Long>()

    /**
     * 报数 贴图模块/贴图选中/不选中
     */
    public fun reportEffectClick(effectId: Int?, effectName: String) {
        // Logs the raw id and name; the event itself carries the encoded name.
        LogWrapper.info(
                "[statistics-report]", "emojiEffectClick: $effectId, $effectName"
        )
        // Sends a second report through emojiEffectClick after the generic event, so each click
        // reaches the provider twice in two forms.
        statisticsReportProvider.reportEvent(
                "bty51003", "0002", mutableMapOf<String, String>().apply {
            put("adj_item_name", effectName.urlEncodeOrNone())
            put("live_ste", getLiveState())
            // The id entry is written only when effectId is non-null; a null id gives an event
            // with just the name and the live state.
            putIfNotNull("adj_item_id" to effectId?.toString())
        }
        )
        statisticsReportProvider.emojiEffectClick(effectId, effectName)
    }

    /**
     * 报数 美颜模块/贴图在线点击
     *
     */
    public fun reportModuleClick(name: String) {
        LogWrapper.info("[statistics-report]", "emojiEffectModuleClick: $name")
        statisticsReportProvider.reportEvent(
                "bty51003", "0001", mutableMapOf<String, String>().apply {
            put("bty_sec_mde_type", name.urlEncodeOrNone())
            put("live_ste", getLiveState())
        }
        )
    }

    /**
     * 报数 贴图应用
     */
    public fun reportEffectApply(
            effectId: Int, effectName: String, efffectType: String,
            effectLevel: String, effectState: String) {
        LogWrapper.info(
                "[statistics-report]",
                "emojiEffectApply: $effectId, $effectName efffectType=$efffectType " +
                        "effectLevel=$effectLevel effectState=$effectState"
        )
        statisticsReportProvider.reportEvent(
                "bty51003", "0003", mutableMapOf<String, String>().apply {
            put("adj_item_id", effectId.toString())
            put("adj_item_name", effectName.urlEncodeOrNone())
            put("live_ste", getLiveState())
            put("spec_eft_type", efffectType)
            put("spec_eft_ste", effectState)
            put("lvl", effectLevel)
        }
        )
        // Stores the start time before the callback and the promotion start, so a later
        // reportEffectCancel for the same id and name can find it; applying the same pair twice
        // overwrites the earlier time.
        recordEffectStart(effectId, effectName)
        // Passes the fixed value 5 with the id and name; nothing happens when no callback is set.
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectApply(
                5,
                effectId, effectName
        )
        // 上报贴图促销业务事件：开始
        startPromotionReport(effectId)
    }

    private fun finishPromotionReport(effectId: Int) {
        // The elvis branch runs whenever the chain yields null, which includes the case where
        // promotionStateService is absent.
        context.commonService.promotionStateService?.reportPromotionCancel(effectId.toString())
                ?: LogWrapper.info(LOG_TAG_STATISTICS_REPORT, "handleFinishPromotionEffectReport error")
    }

    private fun startPromotionReport(effectId: Int) {
        // Both the service and a cached promotion entry for this id are needed; if either is
        // missing, only an error is logged and no promotion starts.
        val promotionEffectService = context.commonService.promotionStateService
        val promotionReportEntity = promotionEffectService?.getCacheEntryPromotion(effectId)
        if (promotionEffectService != null && promotionReportEntity != null) {
            LogWrapper.info(
                    LOG_TAG_STATISTICS_REPORT,
                    "handleStartPromotionEffectReport effectId=$effectId promotionReportEntity=$promotionReportEntity"
            )
            promotionEffectService.startEntryPromotion(
                    promotionReportEntity.serverEffect,
                    promotionReportEntity.type
            )
        } else {
            LogWrapper.info(LOG_TAG_STATISTICS_REPORT, "handleStartPromotionEffectReport error")
        }
    }

    /**
     * 报数 贴图取消
     */
    public fun reportEffectCancel(
            effectId: Int, effectName: String, startTime: String,
            forceReport: Boolean, endByEffectSwitch: Boolean, efffectType: String,
            effectLevel: String, effectState: String) {
        // Used only for the logged duration; end_time below reads the clock again.
        val endTime = System.currentTimeMillis()
        // Removes the stored start, so a second cancel for the same pair finds nothing and gets 0.
        // Example: apply "12_abc" at 1000 ms and cancel at 4500 ms, which logs 3.5 s and sends
        // bgn_time "1000".
        val usageTime = takeUseTime(effectId, effectName)
        val nowUseTime = endTime - usageTime
        LogWrapper.info(
                "[statistics-report]",
                "emojiEffectCancel: $effectId, $effectName, useTime=${nowUseTime / 1000.0} s " +
                        "efffectType=$efffectType effectLevel=$effectLevel effectState=$effectState"
        )
        statisticsReportProvider.reportEvent(
                "bty51003", "0004", mutableMapOf<String, String>().apply {
            put("adj_item_id", effectId.toString())
            put("adj_item_name", effectName.urlEncodeOrNone())
            put("bgn_time", usageTime.toString())
            put("end_time", System.currentTimeMillis().toString())
            // forceReport sends live_ste "1" whatever getLiveState would return.
            put("live_ste", if (forceReport) "1" else getLiveState())
            put("spec_eft_type", efffectType)
            put("spec_eft_ste", effectState)
            put("lvl", effectLevel)
        }
        )
        // endByEffectSwitch is passed on to the callback so it can tell a switch to another effect
        // from a plain cancel.
        context.commonService.commonDataService.effectApplyStatisticsCallback
                ?.onEffectCancel(5, effectId, effectName, endByEffectSwitch)
        // 上报贴图促销业务事件：停止
        finishPromotionReport(effectId)
    }

    /**
     * 重新清空做数据
     */
    public fun reset() {
        LogWrapper.info(LOG_TAG_STATISTICS_REPORT, "[reset]")
        // After this, any cancel for an effect applied earlier gets start time 0.
        useStartTimes.clear()
    }

    /**
     * 报数  收藏贴图埋点
     */
    public fun reportFollowClick(effect: EmojiEffect, followStatus: Boolean) {
        LogWrapper.info("[statistics-report]", "collowEmojiEffectClick: $effect, $followStatus")
        statisticsReportProvider.reportEvent(
                "bty51003", "0010", mutableMapOf<String, String>().apply {
            // A favourite is sent as butn_type "1" and an unfavourite as "2".
            put("butn_type", if (followStatus) "1" else "2")
            put("live_ste", getLiveState())
            put("mtr_id", effect.effectIdValue.toString())
            put("mtr_name", effect.name.urlEncodeOrNone())
        }
        )
    }

    /**
     * The value comes from the context's hasLiveRepository and is sent as live_ste in every event.
     */
    private fun getLiveState(): String {
        return context.hasLiveRepository()
    }

    private fun recordEffectStart(ovoId: Int, ovoName: String) {
        // The lock keeps this write in order with the read-then-remove in takeUseTime.
        synchronized(useStartTimes) {
            // The key joins id and name, so the same id under two names is tracked as two entries.
            val key = "${ovoId}_$ovoName"
            val now = System.currentTimeMillis()
            useStartTimes[key] = now
            LogWrapper.info(LOG_TAG_STATISTICS_REPORT, "beautyEffectStartUse: [$key, $now]")
        }
    }

    private fun takeUseTime(ovoId: Int, ovoName: String): Long {
        // The lookup and the remove run under one lock, so concurrent cancels cannot both read the
        // same start time.
        return synchronized(useStartTimes) {
            val key = "${ovoId}_$ovoName"
            val startTime = useStartTimes[key]
            LogWrapper.info(
                    LOG_TAG_STATISTICS_REPORT,
                    "getAndClearBeautyEffectUseTime: $key, value=$startTime"
            )
            useStartTimes.remove(key)
            startTime ?: run {
                LogWrapper.info(
                        LOG_TAG_STATISTICS_REPORT,
                        "[getAndClearBeautyEffectUseTime] ovoName:$ovoName, ovoId:$ovoId loss start time!"
                )
                // A missing start time comes back as 0, and the caller then sends bgn_time "0".
                0L
            }
        }
    }

    companion object {
        /**
         * 设置Log输出的标记
         */
        private const val LOG_TAG_STATISTICS_REPORT = "EffectStatisticsReport"
    }
}

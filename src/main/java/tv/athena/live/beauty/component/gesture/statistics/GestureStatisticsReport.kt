/*
 * Reports gesture (mask) effect events under event id "bty51004", with sub-ids 0001 for click,
 * 0002 for apply, 0003 for cancel and 0004 for cancel-all, sent through reportProvider from
 * BaseStatisticsReport. Apply and cancel are also passed to the optional
 * effectApplyStatisticsCallback with the literal 4. Apply stores a start record with
 * recordEffectStart. Cancel reads and clears that record with getAndClearEffectUseTime to work out
 * the duration, so an apply is expected before the cancel with the same id and name.
 * reportGestureEffects walks a list and sends each entry to apply or cancel.
 */
package tv.athena.live.beauty.component.gesture.statistics

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.statistice.BaseStatisticsReport
import tv.athena.live.beauty.ui.business.effect.data.GestureEffect
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 蒙版类型的特效埋点统计
 */
class GestureStatisticsReport(beautyComponentContext: BeautyComponentContext) :
    BaseStatisticsReport(beautyComponentContext) {

    /**
     * 取消所有的蒙版特效
     */
    fun reportAllEffectCancel() {
        LogWrapper.info(logTag, "[gestureAllEffectCancel]")
        // Here live_ste is always componentName, since this path has no forceInLiving override.
        reportProvider.reportEvent("bty51004", "0004", mapOf("live_ste" to componentName))
        reportProvider.gestureAllEffectCancel()
    }

    /**
     * 点击使用某个特效
     */
    fun reportEffectApply(effectId: Int, effectName: String) {
        LogWrapper.info(logTag, "gestureEffectApply: $effectId, $effectName")
        reportProvider.reportEvent(
            "bty51004", "0002",
            mapOf(
                "adj_item_id" to effectId.toString(),
                "adj_item_name" to effectName.urlEncodeOrNone(),
                "live_ste" to componentName
            )
        )
        // 记录开始使用特效的埋点
        recordEffectStart(effectId, effectName)

        // The safe call skips the callback when none is registered; onEffectCancel below passes
        // the same literal 4.
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectApply(
            4,
            effectId,
            effectName
        )
    }

    /**
     * 取消某个蒙版特效
     */
    fun reportEffectCancel(
        effectId: Int,
        effectName: String,
        forceInLiving: Boolean = false
    ) {
        val currentTime = System.currentTimeMillis()
        val startTime = getAndClearEffectUseTime(effectId, effectName)
        // The duration is the current time minus the stored start, in seconds, for example
        // (1_000_002_500 - 1_000_000_000) / 1000.0 = 2.5 s. It is only logged; the event carries
        // the raw bgn_time and end_time instead.
        val useTime = (currentTime - startTime) / 1000.0
        // With forceInLiving true, live_ste is sent as "1" instead of componentName.
        val liveStatus = if (forceInLiving) "1" else componentName
        LogWrapper.info(
            logTag,
            "gestureEffectCancel: $effectId, $effectName, useTime=$useTime s"
        )
        reportProvider.reportEvent(
            "bty51004", "0003",
            mapOf(
                "adj_item_id" to effectId.toString(),
                "adj_item_name" to effectName.urlEncodeOrNone(),
                "bgn_time" to startTime.toString(),
                "end_time" to System.currentTimeMillis().toString(),
                "live_ste" to liveStatus
            )
        )
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectCancel(
            4, effectId,
            effectName
        )
    }

    /**
     * 点击蒙版特效列表
     */
    fun reportEffectClick(effectId: Int, effectName: String) {
        LogWrapper.info(logTag, "gestureEffectClick: $effectId, $effectName")
        reportProvider.reportEvent(
            "bty51004", "0001",
            mapOf(
                "adj_item_id" to effectId.toString(),
                "adj_item_name" to effectName.urlEncodeOrNone(),
                "live_ste" to componentName
            )
        )
        reportProvider.gestureEffectClick(effectId, effectName)
    }

    /**
     * 蒙版特效应用或取消的埋点上报
     */
    fun reportGestureEffects(
        curGestureEffect: List<GestureEffect>?,
        isApply: Boolean,
        forceInLiving: Boolean
    ) {
        // A null list or an empty list reports nothing. Every entry gets refreshTimestamp before
        // its report, whether it is applied or cancelled.
        curGestureEffect?.forEach { gestureEffect ->
            if (isApply) {
                gestureEffect.refreshTimestamp()
                reportEffectApply(gestureEffect.effectIdValue, gestureEffect.nameValue)
            } else {
                gestureEffect.refreshTimestamp()
                reportEffectCancel(gestureEffect.effectIdValue, gestureEffect.nameValue, forceInLiving)
            }
        }
    }

    companion object {
        private const val logTag = "GestureStatisticsReport"
    }
}

/*
 * Thin bridges from a MattingEffect to the statistics reporter; a null reporter turns each report
 * into a no-op.
 */
package tv.athena.live.beauty.component.matting.statistics

import tv.athena.live.beauty.ui.matting.model.MattingEffect

fun MattingEffect.reportEffectCancel(statisticsReport: MattingStatisticsReport?, forceReport: Boolean = false) {
    statisticsReport?.reportEffectCancel(effectId, effectName, timestamp, forceReport)
}

fun MattingEffect.reportEffectApply(statisticsReport: MattingStatisticsReport?) {
    statisticsReport?.reportEffectApply(effectId, effectName)
}

/**
 * Does nothing for a null effect; otherwise refreshes the effect's timestamp before either report,
 * and forceInLiving is passed on as forceReport so a cancel is reported with live state "1".
 */
fun reportEffectBySwitch(statisticsReport: MattingStatisticsReport?, mattingEffect: MattingEffect?, isApply: Boolean, forceInLiving: Boolean) {
    if (mattingEffect != null) {
        if (isApply) {
            mattingEffect.refreshTimestamp()
            mattingEffect.reportEffectApply(statisticsReport)
        } else {
            mattingEffect.refreshTimestamp()
            mattingEffect.reportEffectCancel(statisticsReport, forceInLiving)
        }
    }
}

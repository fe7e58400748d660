/*
 * Turns an EmojiEffect into the arguments for EffectStatisticsReport apply and cancel events,
 * mapping its time and level limits to string codes; reportEffectToggle picks apply or cancel for
 * a nullable effect.
 */
package tv.athena.live.beauty.component.effect.statistics

import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.utils.LogWrapper

/**
 * hasNextEmoji is forwarded as endByEffectSwitch and startTime is the effect's current timestamp;
 * nothing is reported when effectStatisticsReport is null.
 */
fun EmojiEffect.reportCancel(
    effectStatisticsReport: EffectStatisticsReport?,
    forceReport: Boolean = false,
    hasNextEmoji: Boolean
) {
    val timeLimitType = timeLimitReportType()
    val requireLevel = minRequireLevel
    val levelType = levelLimitReportType()
    effectStatisticsReport?.reportEffectCancel(
        effectId = effectIdValue,
        effectName = name,
        startTime = timestamp,
        forceReport = forceReport,
        endByEffectSwitch = hasNextEmoji,
        efffectType = timeLimitType,
        effectLevel = requireLevel,
        effectState = levelType,
    )
}

fun EmojiEffect.reportApply(effectStatisticsReport: EffectStatisticsReport?) {
    val timeLimitType = timeLimitReportType()
    val requireLevel = minRequireLevel
    val levelType = levelLimitReportType()
    effectStatisticsReport?.reportEffectApply(
        effectId = effectIdValue,
        effectName = name,
        efffectType = timeLimitType,
        effectLevel = requireLevel,
        effectState = levelType,
    )
}

/**
 * 时间限制
 */
fun EmojiEffect.timeLimitReportType() = if (isLevelLimitTimeRequired) "1" else "2"

/**
 * 等级限制
 */
fun EmojiEffect.levelLimitReportType(): String {
    // Maps levelLimitType 1, 2 and 3 to "3", "2" and "4", so type 3 gives "4". An effect without a
    // level requirement, or with any other type, reports "1"; the other-type case also logs an
    // error.
    return if (hasLevelLimitRequire()) {
        when (levelLimitType) {
            1 -> "3"
            2 -> "2"
            3 -> "4"
            else -> {
                LogWrapper.error(
                    "EmojiEffect",
                    "reportApplyEffectStart error levelLimitType=$levelLimitType id=$effectIdValue"
                )
                "1"//未限制
            }
        }
    } else {
        "1"//未限制
    }
}

fun reportEffectToggle(
    effectStatisticsReport: EffectStatisticsReport?,
    emojiEffect: EmojiEffect?,
    isApply: Boolean,
    forceInLiving: Boolean
) {
    if (emojiEffect == null) return
    if (isApply) {
        emojiEffect.refreshTimestamp()
        emojiEffect.reportApply(effectStatisticsReport)
    } else {
        emojiEffect.refreshTimestamp()
        // The cancel path always passes true for hasNextEmoji, so toggled cancels are reported
        // with endByEffectSwitch set, and forceInLiving becomes forceReport.
        emojiEffect.reportCancel(effectStatisticsReport, forceInLiving, true)
    }
}

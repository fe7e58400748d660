/*
 * Holds performance targets and warning thresholds as one immutable value that @Keep preserves
 * when the app is shrunk.
 */
package tv.athena.live.beauty.core.api.bean

import androidx.annotation.Keep

@Keep
data class PerfConfig(
    val expectedFrameRate: Int,
    val expectedFrameRateLinkMic: Int,
    val dumpInterval: Int,
    val frameGapWarn: Int,
    val cvTriggerValue: Int,
    //frame rate drop percentage warning value
    val frameRateDropPercentageWarn: Float
)

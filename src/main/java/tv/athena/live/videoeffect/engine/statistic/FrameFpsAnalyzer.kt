/*
 * Turns per-frame callbacks into one frames-per-second sample about once a second and keeps the
 * last 20 samples with their timestamps. analyze takes the samples within half a dump interval of
 * a target time, records min, max, average and the raw list in fieldMap, and reports whether the
 * frame rate fell too low. reset clears the samples and makes the next frame restart the
 * one-second window.
 */
package tv.athena.live.videoeffect.engine.statistic

import java.util.Arrays
import java.util.LinkedHashMap
import java.util.Locale
import kotlin.math.abs
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.statistic.analyzer.Analyzer

class FrameFpsAnalyzer : Analyzer {

    companion object {
        private const val TAG = "FrameFpsAnalyzer"
        private const val QUEUE_CAPACITY = 20
    }

    private val frameTimes = FixedSizeQueue<Pair<Long, Int>>(QUEUE_CAPACITY)
    private var lastFpsTimeMs: Long = System.currentTimeMillis()
    private var frameCount = 0

    /**
     * A sample is emitted once at least 1000 ms have passed since the last one. Its value is the
     * number of frames counted in that span, so 36 frames over 1200 ms record 36. After reset,
     * lastFpsTimeMs is 0, and the first frame only restarts the window.
     */
    private fun countFrame(frameTimeMs: Long) {
        frameCount++
        if (lastFpsTimeMs == 0L) {
            lastFpsTimeMs = System.currentTimeMillis()
            return
        }
        val delta = System.currentTimeMillis() - lastFpsTimeMs
        if (delta >= 1000) {
            emitFps(frameTimeMs, frameCount)
            frameCount = 0
            lastFpsTimeMs = System.currentTimeMillis()
        }
    }

    private fun emitFps(frameTimeMs: Long, fps: Int) {
        LogWrapper.logInfo(TAG, "onFps: $fps")
        frameTimes.push(Pair(frameTimeMs, fps))
    }


    override fun name(): String {
        return "fps"
    }

    override fun doFrame(frameTimeMs: Long) {
        countFrame(frameTimeMs)
    }

    override fun reset() {
        lastFpsTimeMs = 0
        frameTimes.clear()
    }

    override fun analyze(
        id: String,
        targetTime: Long,
        fieldMap: HashMap<String, String>
    ): Pair<Boolean, String> {
        val dumpInterval = PerformanceConfigExpected.dumpInterval
        val frameRateDropPercentageWarn =
            PerformanceConfigExpected.frameRateDropPercentageWarn

        // Requires roughly one sample per second of the dump interval. A dumpInterval of 10000
        // would need 10 samples before any analysis runs.
        if (frameTimes.size() < dumpInterval / 1000) {
            return Pair(false, "")
        }

        val frameRateSinceIndex = getFpsInRange(targetTime = targetTime, range = dumpInterval)

        // No samples in range gives min and max of 0 and an average of 0.0, so the min < 10 rule
        // triggers.
        val minFrameRateSince = frameRateSinceIndex.minOrNull() ?: 0
        val maxFrameRateSince = frameRateSinceIndex.maxOrNull() ?: 0
        val avgFrameRateSince =
            average(frameRateSinceIndex)

        // trigger dump if the frame rate is less than 10 which impacts the user experience greatly or lower than the expected frame rate and the frame rate drop percentage is greater than the specified value
        val expectedFrameRate = PerformanceConfigExpected.expectedFrameRate
        fieldMap["b4"] = expectedFrameRate.toString()
        fieldMap["b5"] = maxFrameRateSince.toString()
        fieldMap["b6"] = minFrameRateSince.toString()
        fieldMap["b7"] = avgFrameRateSince.toString()
        fieldMap["b8"] = frameRateSinceIndex.joinToString()

        // Example: with expected 30, an average of 24 is a 0.2 drop. That triggers if
        // frameRateDropPercentageWarn is below 0.2, even though min stays at or above 10.
        val trigger = minFrameRateSince < 10 ||
                (avgFrameRateSince < expectedFrameRate &&
                        (expectedFrameRate - avgFrameRateSince) / expectedFrameRate > frameRateDropPercentageWarn)

        val metaInfo = LinkedHashMap<String, String>().apply {
            put("expected", expectedFrameRate.toString())
            put("max", maxFrameRateSince.toString())
            put("min", minFrameRateSince.toString())
            put("average", String.format(Locale.ENGLISH, "%.2f", avgFrameRateSince))
            put("range", Arrays.toString(frameRateSinceIndex))
        }
        LogWrapper.logInfo(TAG, metaInfo.toString())
        return Pair(trigger, metaInfo.toString())
    }

    /**
     * Keeps the samples whose timestamp lies within range/2 of targetTime. With range 10000, that
     * is targetTime ± 5000 ms.
     */
    override fun getFpsInRange(targetTime: Long, range: Long): IntArray {
        val halfDuration = range / 2
        return frameTimes.snapshot().filter {
            abs(targetTime - it.first) <= halfDuration
        }.map { it.second }.toIntArray()
    }

    override fun toString(): String {
        return "FrameFpsAnalyzer"
    }
}

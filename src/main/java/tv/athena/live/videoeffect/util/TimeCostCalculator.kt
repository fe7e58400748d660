package tv.athena.live.videoeffect.util

import tv.athena.live.videoeffect.api.util.LogWrapper
import java.util.concurrent.ConcurrentHashMap

/**
 * Measures and logs how long a named step takes, between start(key) and end(key).
 */
object TimeCostCalculator {
    private const val TAG = "TimeCostCalculator"
    private val starts = ConcurrentHashMap<String, Long>()

    fun start(key: String) {
        starts[key] = System.currentTimeMillis()
    }

    fun end(key: String): Long {
        val begin = starts.remove(key) ?: return -1
        val cost = System.currentTimeMillis() - begin
        LogWrapper.logInfo(TAG, "$key cost ${cost}ms")
        return cost
    }
}

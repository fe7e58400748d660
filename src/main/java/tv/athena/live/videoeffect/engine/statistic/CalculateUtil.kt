/*
 * Statistics over integer frame-rate samples: mean, standard deviation, coefficient of variation,
 * least-squares trend and a centered moving average, plus two HashMap filtering helpers.
 */
package tv.athena.live.videoeffect.engine.statistic

import kotlin.math.max
import kotlin.math.sqrt

fun average(array: IntArray): Double {
    // An empty array gives 0.0 instead of the NaN that average() returns for no elements.
    if (array.isEmpty()) return 0.0
    return array.average()
}

/**
 * Standard deviation as a percentage of the mean. For example, [10, 20] has mean 15 and deviation
 * 5, which gives about 33.3.
 */
fun variationRate(frameRates: List<Int>): Double {
    return standardDeviation(frameRates) / frameRates.average() * 100
}

/**
 * Population form: the squared deviations are divided by n, not n-1.
 */
fun standardDeviation(frameRates: List<Int>): Double {
    val mean = frameRates.average()
    val variance = frameRates.sumOf { (it - mean) * (it - mean) }
    return sqrt(variance / frameRates.size)
}

/**
 * Labels the sign of the least-squares slope of sample value against index. For example, [30, 28,
 * 26] has slope -2 and gets the falling label. A single sample gives 0/0 = NaN, which is neither
 * above nor below 0 and gets the flat label.
 */
fun trend(frameRates: List<Int>): String {
    val x = frameRates.indices.map { it.toDouble() }
    val y = frameRates.toIntArray()
    val meanX = x.average()
    val meanY = y.average()
    var numerator = 0.0
    var denominator = 0.0
    for (i in x.indices) {
        numerator += (x[i] - meanX) * (y[i] - meanY)
        denominator += (x[i] - meanX) * (x[i] - meanX)
    }
    val slope = numerator / denominator
    return when {
        slope > 0 -> "上升"
        slope < 0 -> "下降"
        else -> "持平"
    }
}

fun <K, V> HashMap<K, V>.filterEntries(predicate: (Map.Entry<K, V>) -> Boolean): Map<K, V> {
    return filter(predicate)
}

/**
 * Copies the map into a LinkedHashMap first and filters the copy rather than the receiver.
 */
fun <K, V> HashMap<K, V>.filterEntriesCopy(predicate: (Map.Entry<K, V>) -> Boolean): Map<K, V> {
    return LinkedHashMap(this).filter(predicate)
}

/**
 * Each output is the mean of a window of windowSize/2 samples on each side, cut off at the ends.
 * For example, [10, 20, 30] with window 3 gives 15, 20, 25.
 */
fun movingAverage(frameData: List<Int>, windowSize: Int): List<Double> {
    val result = mutableListOf<Double>()
    val halfWindowSize = windowSize / 2
    frameData.indices.forEach { index ->
        val start = max(0, index - halfWindowSize)
        val end = minOf(frameData.size - 1, index + halfWindowSize)
        val windowAverage = frameData.subList(start, end + 1).average()
        result.add(windowAverage)
    }
    return result
}

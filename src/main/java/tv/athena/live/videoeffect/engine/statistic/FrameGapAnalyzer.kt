/*
 * Turns frame timestamps into a bounded history of inter-frame gaps and summarises the gaps that
 * fall in a window centred on a target time. doFrame feeds gapHistory. analyze reads one window
 * and takes max and min from only the oversized gaps, but average, deviation and CV from all gaps.
 * It then writes the results into the caller's field map and warns when CV exceeds cvTriggerValue.
 * reset clears both the history and the previous timestamp.
 */
package tv.athena.live.videoeffect.engine.statistic

import java.util.Locale
import kotlin.math.abs
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.statistic.analyzer.Analyzer

/**
 * 帧间隔分析器
 *
 * 采集每帧的时间戳，计算帧间隔（相邻两帧的 timestamp 差值），
 * 在指定时间窗口内统计帧间隔的最大值、最小值、平均值、标准差和变异系数。
 * 阈值取自 [PerformanceConfigExpected]。
 */
class FrameGapAnalyzer : Analyzer {

    companion object {
        private const val TAG = "FrameGapAnalyzer"
        /** 帧间隔滑动队列容量（最近帧数） */
        private const val QUEUE_SIZE = 300
    }

    /** 上一帧时间戳 */
    private var lastFrameTimeMs: Long = 0

    /** 帧间隔滑动队列，存储最近若干条 [Pair(帧时间戳, 帧间隔)] */
    private val gapHistory = FixedSizeQueue<Pair<Long, Int>>(QUEUE_SIZE)

    /**
     * 将Double值格式化为保留两位小数的字符串
     */
    private fun formatTwoDecimals(value: Double): String {
        // Locale.ENGLISH keeps the decimal point as '.' whatever the device locale, so reported
        // values share one format.
        return String.format(Locale.ENGLISH, "%.2f", value)
    }

    /**
     * 筛选异常帧间隔
     * 
     * 只保留比预期帧间隔大出 [PerformanceConfigExpected.frameGapWarn] 以上的帧间隔
     * 筛选后的帧间隔用于计算最大值和最小值，平均值、变异系数等仍基于全部帧间隔计算
     * 
     * @param gaps 原始帧间隔数组
     * @return 异常帧间隔数组
     */
    private fun filterAbnormalGaps(gaps: IntArray): IntArray {
        // With the default expected gap 58 and frameGapWarn 0, gaps [58, 60, 120] become [60,
        // 120]; a gap exactly at the limit is dropped.
        return gaps.filter { gap ->
            gap - PerformanceConfigExpected.expectedFrameGap > PerformanceConfigExpected.frameGapWarn
        }.toIntArray()
    }

    /**
     * 记录实际帧时间戳及间隔，维护最近 [QUEUE_SIZE] 条数据。
     * 仅修改 [gapHistory] 滑动队列，不做计算与告警。
     *
     * @param frameTimeMs 当前帧的时间戳（毫秒）
     * @param gapMs 当前帧与上一帧的时间差（毫秒）
     */
    private fun recordGap(frameTimeMs: Long, gapMs: Int) {
        gapHistory.push(Pair(frameTimeMs, gapMs))
    }

    override fun doFrame(frameTimeMs: Long) {
        // A zero previous timestamp means no frame since construction or reset, so the first frame
        // only seeds lastFrameTimeMs and records nothing.
        if (lastFrameTimeMs != 0L) {
            val gapMs = (frameTimeMs - lastFrameTimeMs).toInt()
            recordGap(frameTimeMs, gapMs)
        }
        lastFrameTimeMs = frameTimeMs
    }

    override fun getGapsAround(targetTime: Long, range: Long): IntArray {
        // The window is symmetric: range 6000 keeps entries whose timestamp lies within 3000 ms on
        // either side of targetTime, both ends inclusive.
        val half = range / 2
        return gapHistory.snapshot().filter { pair: Pair<Long, Int> ->
            val timestamp = pair.first
            abs(targetTime - timestamp) <= half
        }.map { it.second }.toIntArray()
    }

    override fun analyze(
        id: String,
        targetTime: Long,
        fieldMap: HashMap<String, String>
    ): Pair<Boolean, String> {
        // Analysis needs at least dumpInterval / 1000 * (expectedFrameRate - 1) gaps in history;
        // with defaults that is 6 * 16 = 96, and below it the result is (false, "").
        var isWarn = false
        var infoStr = ""

        // 队列中的数据不足一个 dump 周期时不做分析
        if (gapHistory.size() < PerformanceConfigExpected.dumpInterval / 1000 * (PerformanceConfigExpected.expectedFrameRate - 1)) {
            return Pair(isWarn, infoStr)
        }

        val gaps = getGapsAround(targetTime, PerformanceConfigExpected.dumpInterval)
        // 筛选异常帧间隔
        val filteredGaps = filterAbnormalGaps(gaps)
        val expected = PerformanceConfigExpected.expectedFrameGap

        // 最大值、最小值基于筛选后的数组计算
        val maxGap = filteredGaps.maxOrNull() ?: 0
        // An empty filtered set reports 0 for both max and min.
        val minGap = filteredGaps.minOrNull() ?: 0
        val average = average(gaps)
        val st = standardDeviation(gaps.toList())
        val cv = variationRate(gaps.toList())
        val cvWarn = cv > PerformanceConfigExpected.cvTriggerValue

        // Only the CV decides the warning; oversized gaps alone do not raise it.
        isWarn = cvWarn
        
        // 将计算结果存入fieldMap
        fieldMap[HdKeyMapping.KEY_MIN_GAP] = minGap.toString()
        fieldMap[HdKeyMapping.KEY_MAX_GAP] = maxGap.toString()
        fieldMap[HdKeyMapping.KEY_AVERAGE_GAP] = formatTwoDecimals(average)
        // The same filtered gaps go into the field map joined with ", " and into the log as a
        // bracketed list.
        fieldMap[HdKeyMapping.KEY_WARNING_GAPS] = filteredGaps.joinToString()
        fieldMap[HdKeyMapping.KEY_CV] = formatTwoDecimals(cv)

        // 存储到LinkedHashMap用于信息输出（按指定顺序包含7个指标）
        val statsMap = linkedMapOf<String, String>(
            "expected" to expected.toString(),
            "max" to maxGap.toString(),
            "min" to minGap.toString(),
            "average" to formatTwoDecimals(average),
            "cv" to formatTwoDecimals(cv),
            "st" to formatTwoDecimals(st),
            "warning" to filteredGaps.contentToString()
        )
        LogWrapper.logError(TAG, statsMap.toString())
        infoStr = statsMap.toString()

        return Pair(isWarn, infoStr)
    }

    override fun reset() {
        lastFrameTimeMs = 0L
        gapHistory.clear()
    }

    /**
     * This name becomes the key of this analyzer's summary in PerformanceHandler's perfMap.
     */
    override fun name(): String {
        return "gap"
    }

    
    override fun toString(): String {
        return TAG
    }
}

package tv.athena.live.videoeffect.engine.statistic.analyzer

/**
 * One measure of the frame stream (frame rate, frame gaps) that PerformanceHandler feeds each drawn frame and asks,
 * at each dump, whether the frames around a time call for a warning.
 */
interface Analyzer {
    fun name(): String

    fun doFrame(frameTimeMs: Long)

    fun reset()

    /**
     * Returns whether to warn, and the text that explains it; may add fields to fieldMap.
     */
    fun analyze(id: String, targetTime: Long, fieldMap: HashMap<String, String>): Pair<Boolean, String>

    fun getFpsInRange(targetTime: Long, range: Long): IntArray = IntArray(0)

    fun getGapsAround(targetTime: Long, range: Long): IntArray = IntArray(0)
}

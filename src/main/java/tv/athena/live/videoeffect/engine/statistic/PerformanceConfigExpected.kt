package tv.athena.live.videoeffect.engine.statistic

import tv.athena.live.videoeffect.api.util.LogWrapper

/**
 * 性能监控预期配置（单例）
 *
 * 提供各分析器使用的预期值，未设置时使用默认值。
 * 修改配置后会同步记日志。
 */
object PerformanceConfigExpected {
    private val TAG = ""

    /** 帧率变化标记，设置了不同的帧率后在 onFrame 中识别并重置缓冲区 */
    var isFrameRateChanged: Boolean = false

    /** 预估的帧率，设置为正数时自动重新计算 expectedFrameGap */
    var expectedFrameRate: Int = 17
        set(value) {
            val lastVal = field
            field = value
            // A non-positive rate is stored, but the gap, the change flag and the log stay
            // untouched.
            if (field > 0) {
                // Truncated: 17 fps gives 1000 / 17 = 58.8, stored as 58; 30 fps gives 33.
                expectedFrameGap = (1000.0 / field).toInt()
                // Only sets true on a real change. Re-applying the same rate keeps a flag that
                // handleFrame has not yet consumed.
                if (value != lastVal) isFrameRateChanged = true
                LogWrapper.logError(TAG, "expectedFrameRate=$field" + ", last=" + lastVal)
            }
        }

    /** 预估帧间隔（毫秒），由 expectedFrameRate 自动计算 */
    var expectedFrameGap: Int = 58
        /**
         * Writable only through expectedFrameRate, so the gap always follows the last positive
         * rate.
         */
        private set

    /** 帧间隔超过预估值此值以上时视为异常帧间隔 */
    var frameGapWarn: Int = 0
        set(value) {
            field = value
            LogWrapper.logError(TAG, "frameGapWarn=$value")
        }

    /** 帧间隔变异系数告警阈值 */
    var cvTriggerValue: Int = 100
        set(value) {
            field = value
            LogWrapper.logError(TAG, "cvTriggerValue=$cvTriggerValue")
        }

    /** HandlerThread 分析 dump 间隔（毫秒） */
    var dumpInterval: Long = 6000
        set(value) {
            field = value
            LogWrapper.logError(TAG, "dumpInterval=$value")
        }

    /** 帧率下降百分比告警阈值 */
    var frameRateDropPercentageWarn = 0.1f
        set(value) {
            field = value
            LogWrapper.logError(TAG, "frameRateDropPercentageWarn=$value")
        }
}

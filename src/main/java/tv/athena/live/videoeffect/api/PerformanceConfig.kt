package tv.athena.live.videoeffect.api

/**
 * 性能配置类
 */
data class PerformanceConfig(
        val expectedFrameRate: Int, //期望帧率
        val dumpInterval: Long, //dump间隔
        val frameGapWarn: Int, //帧间隔报警门限
        val cvTriggerValue: Int,
        val frameRateDropPercentageWarn: Float //帧率报警百分比
)

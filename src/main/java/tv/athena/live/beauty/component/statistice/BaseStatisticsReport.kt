/*
 * Base for statistics reports that fetches the report provider once for subclasses and keeps one
 * start time per effect, keyed by id and name. recordEffectStart stamps the current time, and
 * getAndClearEffectUseTime later returns and removes that stamp.
 */
package tv.athena.live.beauty.component.statistice

import java.util.concurrent.ConcurrentHashMap
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.hasLiveRepository
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.utils.LogWrapper

/**
 *  基础统计上报
 *
 */
open class BaseStatisticsReport(val context: BeautyComponentContext) {
    val reportProvider: IStatisticsReportProvider = context.commonService.getStatisticsReportProvider()
    companion object {
        private const val TAG = "BaseStatisticsReport"
    }

    private val useStartTimes: ConcurrentHashMap<String, Long> = ConcurrentHashMap()

    val componentName: String get() {
        return context.hasLiveRepository()
    }

    fun recordEffectStart(ovoId: Int, ovoName: String) {
        synchronized(useStartTimes) {
            // The key joins id and name, so id 7 with name "soft" gives "7_soft"; a second start
            // for the same key overwrites the earlier time.
            val key = "${ovoId}_$ovoName"
            val value = System.currentTimeMillis()
            useStartTimes[key] = value
            LogWrapper.info(TAG, "beautyEffectStartUse: [$key, $value]")
        }
    }

    /**
     *
     * 取出并清除开始使用的时间，没有记录时返回 0
     */
    fun getAndClearEffectUseTime(ovoId: Int, ovoName: String): Long {
        // Locking the map keeps the read and the removal together, so of two concurrent callers
        // for one key only one gets the start time and the other gets 0.
        synchronized(useStartTimes) {
            val key = "${ovoId}_$ovoName"
            val startTime = useStartTimes[key]
            LogWrapper.info(TAG, "getAndClearBeautyEffectUseTime: $key, value=$startTime")
            useStartTimes.remove(key)
            if (startTime == null) {
                LogWrapper.warn(
                    TAG,
                    "[getAndClearBeautyEffectUseTime] ovoName:$ovoName, ovoId:$ovoId loss start time!"
                )
                return 0
            }
            // This is the recorded start time in epoch milliseconds itself, not an elapsed
            // duration.
            return startTime
        }
    }


}

/*
 * Collects green matting usage statistics and sends them as events through the statistics report
 * provider from the component config. Applying a background effect reports it and stores its start
 * time in startTimes; cancelling removes that time, folds in the switch-on durations that
 * reportGreenMattingOpenState accumulated in bgResInfos, and sends one usage event, so apply must
 * come before cancel for the same id and name. Each event also carries the switch state read from
 * the green matting repository flow at call time. Both maps are read and rewritten under a lock on
 * the map itself, and reset() empties them.
 */
package tv.athena.live.beauty.component.matting.statistics

import app.log.LogHelper
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.hasLiveRepository
import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

/**
 * The context supplies the report provider and live state; the repository flow may hold null, in
 * which case every event reports switch state 0.
 */
class MattingStatisticsReport(private val beautyComponentContext: BeautyComponentContext,
                              private val greenMattingRepoFlow: StateFlow<GreenMattingRepository?>) {

    companion object {
        private const val TAG = "MattingStatisticsReport"
    }

    private val statisticsReportProvider: IStatisticsReportProvider = beautyComponentContext.liveBeautyConfig.statisticsReportProvider
    /**
     * Start time in epoch milliseconds per applied effect, keyed by id and name joined with an
     * underscore, e.g. id 12 and name Beach give "12_Beach".
     */
    private val startTimes = ConcurrentHashMap<String, Long>()

    /**
     * Accumulated switch-on durations per resource id string; an entry's curStartTime is 0 while
     * matting is off, so a positive value marks a segment that is still open.
     */
    private val bgResInfos = ConcurrentHashMap<String, GreenMattingStatisticInfo>()

    private fun getLiveState(): String {
        return beautyComponentContext.hasLiveRepository()
    }

    /**
     * Yields 1 only when a repository is present, it has switch info and isEnabled is true; any
     * missing link or a false flag gives 0.
     */
    private fun getGreenMattingOpenState(): Int {
        val greenMattingRepo = greenMattingRepoFlow.value
        val switchState = greenMattingRepo?.switchInfoFlow?.value
        val result = switchState?.isEnabled?.let {
            if (it) 1 else 0
        } ?: 0
        LogWrapper.info(TAG, "getGreenMattingOpenState result=${result} switchInfo=${switchState} greenMattingRepo=${greenMattingRepo}")
        return result
    }

    /**
     * 上报美颜抠像组件入口点击
     */
    fun reportEntranceClick() {
        LogWrapper.info(TAG, "mattingComponentEntranceClick")
        val switchState = getGreenMattingOpenState().toString()
        statisticsReportProvider.reportEvent("60134124", "n2212", mapOf(
                "live_ste" to getLiveState(),
                "swth_ste" to switchState
        ))
    }

    /**
     * 上报自定义抠绿资源上传成功
     * @param resId 资源ID
     * @param resType 资源类型
     */
    fun reportFileUploadSuccess(resId: String, resType: String) {
        LogWrapper.info(TAG, "mattingBgResFileUploadSuccess: $resId, $resType")
        val switchState = getGreenMattingOpenState().toString()
        statisticsReportProvider.reportEvent("60134126", "n2212", mapOf(
                "mtr_id" to resId,
                "mtr_type" to resType,
                "swth_ste" to switchState
        ))
    }

    /**
     * Overwrites any earlier start for the same id and name, so applying an effect twice restarts
     * its timing.
     */
    private fun markStartUse(ovoId: Int, ovoName: String) {
        synchronized(startTimes) {
            val currentTimeMillis = System.currentTimeMillis()
            val key = "${ovoId}_${ovoName}"
            startTimes[key] = currentTimeMillis
            LogWrapper.info(TAG, "mattingBgResEffectStartUse: [$key, $currentTimeMillis]")
        }
    }

    /**
     * Removes and returns the stored start time, or 0 when none was recorded, which
     * reportEffectCancel treats as a signal to send nothing.
     */
    private fun removeStartTime(ovoId: Int, ovoName: String): Long {
        synchronized(startTimes) {
            val key = "${ovoId}_${ovoName}"
            val value = startTimes[key]
            LogWrapper.info(TAG, "getAndClearMattingBgResEffectUseTime: $key, value=$value")
            startTimes.remove(key)
            return if (value == null) {
                LogWrapper.info(TAG, "[getAndClearMattingBgResEffectUseTime] ovoName:$ovoName, ovoId:$ovoId loss start time!")
                0L
            } else {
                value
            }
        }
    }

    /**
     * Removing the entry means each accumulated total is reported at most once; the key must match
     * the curResId strings passed to reportGreenMattingOpenState.
     */
    private fun removeStatisticInfo(ovoId: Int): GreenMattingStatisticInfo? {
        synchronized(bgResInfos) {
            val value = bgResInfos[ovoId.toString()]
            LogWrapper.info(TAG, "getAndClearMattingBgResEffectUseTime: $ovoId, value=$value")
            return bgResInfos.remove(ovoId.toString())
        }
    }

    /**
     * 上报抠绿背景资源应用
     * @param effectId 素材ID
     * @param effectName 素材名
     */
    fun reportEffectApply(effectId: Int, effectName: String) {
        // Read only for the log line; the apply event itself does not use the accumulated info.
        val greenMattingStatisticInfo = bgResInfos[effectId.toString()]
        LogWrapper.info(TAG, "mattingBgResEffectApply: $effectId, $effectName, isLive=${getLiveState()}  greenMattingStatisticInfo=${greenMattingStatisticInfo}")
        val switchState = getGreenMattingOpenState().toString()
        statisticsReportProvider.reportEvent("60134127", "n2212", mapOf(
                "mtr_id" to effectId.toString(),
                "mtr_name" to effectName.urlEncodeOrNone(),
                "live_ste" to getLiveState(),
                "swth_ste" to switchState
        ))
        // Timing starts after the event is sent, and this stored start time is what allows a later
        // reportEffectCancel to report.
        markStartUse(effectId, effectName)
    }

    /**
     * 上报抠绿背景资源移除
     * @param effectId 抠绿素材ID
     * @param effectName 抠绿素材名
     * @param startTime 抠绿素材使用开始时间
     */
    fun reportEffectCancel(effectId: Int, effectName: String, startTime: String, forceReport: Boolean) {
        val currentTimeMillis = System.currentTimeMillis()
        val startTimeValue = removeStartTime(effectId, effectName)
        // Fractional seconds used only in the log line; e.g. 4,500 ms elapsed gives 4.5.
        val useTime = (currentTimeMillis - startTimeValue) / 1000.0
        val switchState = getGreenMattingOpenState().toString()
        // A cancel without a matching apply, or after reset, finds start time 0 and sends nothing;
        // the statistic info for that id is then left in place.
        if (startTimeValue > 0) {
            // 抠绿时长统计：取开关状态统计
            var totalGreenMattingTime = 0L
            val greenMattingStatisticInfo = removeStatisticInfo(effectId)
            if (greenMattingStatisticInfo != null) {
                totalGreenMattingTime = greenMattingStatisticInfo.totalUseTime
                // Adds the still-open segment in whole seconds: a total of 30 plus a segment
                // opened 12,700 ms ago gives 42.
                if (greenMattingStatisticInfo.curStartTime > 0) {
                    totalGreenMattingTime += (currentTimeMillis - greenMattingStatisticInfo.curStartTime) / 1000
                }
            }
            LogWrapper.info(TAG, "mattingBgResEffectCancel: $effectId, $effectName, useTime=${useTime} s, startTime=$startTimeValue"
                    + " greenMattingStatisticInfo=$greenMattingStatisticInfo totalGreenMattingTime=$totalGreenMattingTime")
            // forceReport overrides the queried live state with "1".
            val liveState = if (forceReport) "1" else getLiveState()
            // bgn_time and end_time are epoch milliseconds; end_time reads the clock again, so it
            // can trail the instant used for the durations slightly.
            statisticsReportProvider.reportEvent("60134128", "n2212", mapOf(
                    "mtr_id" to effectId.toString(),
                    "mtr_name" to effectName.urlEncodeOrNone(),
                    "bgn_time" to startTimeValue.toString(),
                    "end_time" to System.currentTimeMillis().toString(),
                    "live_ste" to liveState,
                    "swth_ste" to switchState,
                    "func_eft_dr" to totalGreenMattingTime.toString()
            ))
            // 抠绿特效取消时调用stopEffect
            beautyComponentContext.commonService.getPromotionStateService()?.reportPromotionCancel(effectId.toString())
                    ?: LogWrapper.info(TAG, "getPromotionStateService error")
        } else {
            LogWrapper.info(TAG, "mattingBgResEffectCancel: $effectName startTime loss, ignore!")
        }
    }

    /**
     * 上报关注
     */
    fun reportFollowClick(effect: MattingEffect, followStatus: Boolean) {
        LogWrapper.info(TAG, "followMattingEffectClick: $effect, $followStatus")
        // Following maps to "1", unfollowing to "2".
        val state = if (followStatus) "1" else "2"
        val switchState = getGreenMattingOpenState()
        statisticsReportProvider.reportEvent("60134129", "n2212", mapOf(
                "butn_type" to state,
                "live_ste" to getLiveState(),
                "mtr_id" to effect.effectId.toString(),
                "mtr_name" to effect.effectName.urlEncodeOrNone(),
                "swth_ste" to switchState.toString()
        ))
    }

    /**
     * 上报跳出抠绿开关二级弹框
     */
    fun reportDialogShow(hasGreenMatting: Int) {
        // The dialog source is sent as the raw integer.
        LogHelper.logIntValue(hasGreenMatting,"greenMattingDialogShow hasGreenMatting=","MattingStatisticsReport")
        statisticsReportProvider.reportEvent("60135029", "n2212", mapOf(
                "pup_src" to hasGreenMatting.toString(),
                "live_ste" to getLiveState()
        ))
    }

    /**
     * 上报抠绿开关状态
     */
    fun reportSwitchChange(hasGreenMatting: Boolean) {
        LogHelper.logBooleanValue("greenMattingSwitchChange hasGreenMatting=","MattingStatisticsReport",hasGreenMatting)
        // Switch state "1" or "0" is sent together with the click time in epoch milliseconds.
        val switchState = if (hasGreenMatting) "1" else "0"
        val clickTime = System.currentTimeMillis()
        statisticsReportProvider.reportEvent("60135033", "n2212", mapOf(
                "swth_ste" to switchState,
                "click_time" to clickTime.toString()
        ))
    }

    /**
     * 上报抠绿背景开关状态
     * @param preResId 应用切换前抠绿素材ID
     * @param curResId 应用/取消 某个抠绿素材ID
     * @param openGreenMatting 开启 or 关闭抠绿
     */
    fun reportGreenMattingOpenState(preResId: String?, curResId: String?, openGreenMatting: Boolean?) {
        // preResId is only logged; a null curResId changes nothing, and a null openGreenMatting
        // takes the same path as closing.
        LogWrapper.info(TAG, "statisticGreenMattingOpenState preResId=$preResId curResId=$curResId openGreenMatting=$openGreenMatting")
        // The lock makes each read-then-replace of an entry atomic with respect to
        // removeStatisticInfo.
        synchronized(bgResInfos) {
            if (curResId != null) {
                val info = bgResInfos[curResId]
                if (info != null) {
                    if (openGreenMatting == true) {
                        if (!info.curOpenGreenMatting) { // 开启抠绿时，当前资源之前是未开启状态
                            // Starts a new segment at the current time while keeping the earlier
                            // total.
                            val time = System.currentTimeMillis()
                            val updateInfo = GreenMattingStatisticInfo(info.totalUseTime, curResId, time, true)
                            bgResInfos[curResId] = updateInfo
                            LogWrapper.info(TAG, "statisticGreenMattingOpenState2 preResId=$preResId curResId=$curResId openGreenMatting=$openGreenMatting newInfo=$updateInfo")
                        } else {
                            // Already open: banks the elapsed whole seconds and restarts the
                            // segment, e.g. a total of 10 with a segment opened 5,300 ms ago
                            // becomes 15 with the start reset to now.
                            val time = System.currentTimeMillis()
                            val timeStamp = (time - info.curStartTime) / 1000
                            val sum = info.totalUseTime + timeStamp
                            val updateInfo = GreenMattingStatisticInfo(sum, curResId, time, true)
                            bgResInfos[curResId] = updateInfo
                            LogWrapper.info(TAG, "statisticGreenMattingOpenState1 preResId=$preResId curResId=$curResId openGreenMatting=$openGreenMatting updateInfo=$updateInfo")
                        }
                    } else { // 关闭抠绿
                        if (info.curOpenGreenMatting) { // 之前是开启状态，取消时才能获取开启时间进行计算
                            // Closing banks the open segment and sets curStartTime to 0, which
                            // reportEffectCancel reads as having no open segment to add.
                            val timeStamp = (System.currentTimeMillis() - info.curStartTime) / 1000
                            val sum = info.totalUseTime + timeStamp
                            val updateInfo = GreenMattingStatisticInfo(sum, curResId, 0L, false)
                            bgResInfos[curResId] = updateInfo
                            LogWrapper.info(TAG, "statisticGreenMattingOpenState3 preResId=$preResId curResId=$curResId openGreenMatting=$openGreenMatting updateInfo=$updateInfo")
                        } else { // 之前也是关闭状态，那么不获取计算时间，保留之前的记录
                            LogWrapper.info(TAG, "statisticGreenMattingOpenState4 ignore preResId=$preResId curResId=$curResId openGreenMatting=$openGreenMatting info=$info")
                        }
                    }
                } else { // 当前资源抠绿状态从未记录过
                    // An unknown resource gets an entry only when opening; a close for it records
                    // nothing.
                    if (openGreenMatting == true) { // 开启
                        val time = System.currentTimeMillis()
                        val newInfo = GreenMattingStatisticInfo(0L, curResId, time, true)
                        bgResInfos[curResId] = newInfo
                        LogWrapper.info(TAG, "statisticGreenMattingOpenState5 preResId=$preResId curResId=$curResId openGreenMatting=$openGreenMatting newInfo=$newInfo")
                    }
                }
            }


        }

    }

    /**
     * 清理map数据
     */
    fun reset() {
        // Drops every pending start time and accumulated total, so a later cancel for an effect
        // applied before the reset is ignored.
        LogWrapper.info(TAG, "[reset]")
        startTimes.clear()
        bgResInfos.clear()
    }
}

/*
 * Turns the current beauty, body, face and filter selections into start and stop events on a
 * BeautyStatisticsReport, and every helper does nothing when the report is null. Face and body
 * parameters are matched to server entries by joining the report's ovo mapping prefix with the
 * parameter name, and parameters without a match are skipped. Plain beauty effects always use the
 * "Default_" prefix and fall back to id 0. reportFilterEffects resets a filter's start time before
 * sending start records, and reads that time for stop records before resetting it again.
 */
package tv.athena.live.beauty.ui.statistics

import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.component.beauty.statistics.BeautyStatisticsReport
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository
import tv.athena.live.beauty.utils.LogWrapper

private const val TAG = "BeautyStatisticsReportContent"

/**
 * 上报镜头滤镜效果（含开始时间）
 */
fun FilterEffect.reportFilterEffectApply(statisticsReport: BeautyStatisticsReport?, forceInLiving: Boolean = false) {
    // Sends the stop records, each carrying startTime. A FilterUpEffect yields two records from
    // one selection, one with effectValueFlow and one with makeUpValueFlow, told apart by the last
    // two string arguments; a MakeUpEffect sends one record with its own pair.
    when (this) {
        is FilterEffect.CommonEffect -> {
            statisticsReport?.reportFilterStop(
                effectId, name,
                valueFlow.value.toFloat(), startTime, forceInLiving
            )
        }
        is FilterEffect.StyleUpEffect.FilterUpEffect -> {
            statisticsReport?.reportStyleFilterStop(
                effectId, name, effectValueFlow.value.toFloat(), startTime, forceInLiving,
                "1", "2"
            )
            statisticsReport?.reportStyleFilterStop(
                effectId, name, makeUpValueFlow.value.toFloat(), startTime, forceInLiving,
                "1", "1"
            )
        }
        is FilterEffect.StyleUpEffect.MakeUpEffect -> {
            statisticsReport?.reportStyleFilterStop(
                effectId, name, valueFlow.value.toFloat(), startTime, forceInLiving,
                "2", "1"
            )
        }
    }
}

/*
* 上报镜头滤镜效果的当前强度
* */
fun FilterEffect.reportFilterEffectCancel(statisticsReport: BeautyStatisticsReport?) {
    // Uses the same branches and string pairs as the helper above, but sends start records without
    // a start time, so the caller decides when timing begins.
    when (this) {
        is FilterEffect.CommonEffect -> {
            statisticsReport?.reportFilterStart(effectId, name, valueFlow.value.toFloat())
        }
        is FilterEffect.StyleUpEffect.FilterUpEffect -> {
            statisticsReport?.reportStyleFilterStart(
                effectId, name, effectValueFlow.value.toFloat(), "1",
                "2"
            )
            statisticsReport?.reportStyleFilterStart(
                effectId, name, makeUpValueFlow.value.toFloat(), "1",
                "1"
            )
        }
        is FilterEffect.StyleUpEffect.MakeUpEffect -> {
            statisticsReport?.reportStyleFilterStart(
                effectId, name, valueFlow.value.toFloat(), "2",
                "1"
            )
        }
    }
}

/**
 * 上报磨皮/美白/清晰的使用状态
 */
internal fun reportSkinEffectApply(
    statisticsReport: BeautyStatisticsReport?,
    skinEffectRepository: BeautyEffectRepository?,
    opacityTopic: BeautyEffect?,
    adjustTypeBeautyDataFlow: Map<String, MutableStateFlow<BeautyEffect>>?,
    isApply: Boolean,
    isForce: Boolean = false,
    tag: String
) {
    LogWrapper.info(TAG + tag, "-------- reportEffectApply: isApply=$isApply, 磨皮/美白/清晰 --------")
    // The opacity topic is reported whenever it is present. Map entries follow only if their
    // current effect is an adjust type, so other entries in the map send nothing.
    opacityTopic?.reportBeautyEffectApply(statisticsReport, isApply, isForce)
    adjustTypeBeautyDataFlow?.forEach { item ->
        if (item.value.value.isAdjustType) {
            item.value.value.reportBeautyEffectApply(statisticsReport, isApply, isForce)
        }
    }
    // The reported flag is set to true after both an apply report and a cancel report, and only
    // when a repository is passed.
    skinEffectRepository ?: return
    skinEffectRepository.setReportedApply(true)
}

/*
* 上报身材组件的配置
* */
internal fun reportBodyEffectApply(
    statisticsReport: BeautyStatisticsReport?,
    bodyEffect: BodyEffect?,
    isApply: Boolean,
    forceInLiving: Boolean,
    tag: String
) {
    bodyEffect ?: return
    LogWrapper.info(TAG + tag, "---[reportBodyEffectApply] isApply=${isApply}, useParams:${bodyEffect.useParams.value}-----")
    // If statisticsReport is null this prefix is null, but every lookup is then null too, so
    // nothing is sent.
    val prefix = statisticsReport?.getOvoMappingPreKey()
    bodyEffect.useParams.value.forEach { mutableEntry ->
        val bodyItem = statisticsReport?.getServerEffectMap()?.get(prefix + mutableEntry.key)
        if (isApply) {
            //开启
            if (mutableEntry.value.value != 0f) {
                if (bodyItem != null) {
                    statisticsReport?.reportEffectParamStart(
                        bodyItem.id, bodyItem.name, mutableEntry.key, mutableEntry.value.value, true
                    )
                }
            }
        } else {
            if (bodyItem != null) {
                statisticsReport?.reportEffectParamStop(
                    bodyItem.id, bodyItem.name, mutableEntry.key, mutableEntry.value.value, forceInLiving, true,
                    null
                )
            }
        }
    }
}

/**
 * 上报效果使用状态
 */
internal fun BeautyEffect.reportBeautyEffectApply(statisticsReport: BeautyStatisticsReport?, isApply: Boolean, isForce: Boolean) {
    // Unlike face and body parameters, a missing server entry doesn't skip the report: the id
    // falls back to 0, and the effect's own name is sent instead of the server's.
    val param = statisticsReport?.getServerEffectMap()?.get("Default_$paramName")
    if (isApply) {
        statisticsReport?.reportEffectParamStart(param?.id ?: 0, name, paramName, curValue)
    } else {
        statisticsReport?.reportEffectParamStop(
            param?.id ?: 0, name, paramName, curValue, isForce, useInterface = null
        )
    }
}

internal fun reportFaceEffectApply(statisticsReport: BeautyStatisticsReport?, curFaceEffect: FaceEffect?, isApply: Boolean, forceInLiving: Boolean, tag: String) {
    // apply returns its receiver, so the run branch below only executes when curFaceEffect is
    // null.
    curFaceEffect?.apply {
        //ovo处理
        val curSwitchOvoMappingPreKey = statisticsReport?.getOvoMappingPreKey()
        LogWrapper.info(
            TAG + tag, "------- reportEffectApply(脸型): isApply=$isApply" +
                    ", id=${id}, name=$name, forceInLiving:$forceInLiving" +
                    "paramSize=" + paramsFlow.value.size + " curSwitchOvoMappingPreKey:$curSwitchOvoMappingPreKey" + "--------"
        )
        if (isApply) {
            // The face-level record carries curMixedValue, then each parameter gets its own record
            // under its server id and name.
            statisticsReport?.reportFaceEffectStart(id, name, curMixedValue)
            //要取预埋点的信息再上报
            paramsFlow.value.forEach { mutableEntry ->
                val param = statisticsReport?.getServerEffectMap()?.get("$curSwitchOvoMappingPreKey${mutableEntry.value.paramName}")
                // A non-null param means the whole safe-call chain succeeded, which is why
                // statisticsReport is called without ?. on the next line.
                if (param == null) return@forEach
                statisticsReport.reportEffectParamStart(param.id, param.name, mutableEntry.value.paramName, mutableEntry.value.value, true)
            }
        } else {
            statisticsReport?.reportFaceEffectStop(id, name, curMixedValue, forceInLiving, null)
            //要取预埋点的信息再上报
            paramsFlow.value.forEach { mutableEntry ->
                val param = statisticsReport?.getServerEffectMap()?.get("$curSwitchOvoMappingPreKey${mutableEntry.value.paramName}")
                if (param == null) return@forEach
                statisticsReport.reportEffectParamStop(
                    param.id, param.name, mutableEntry.value.paramName, mutableEntry.value.value, forceInLiving, true,
                    null
                )
            }
        }

    } ?: run {
        LogWrapper.info(TAG + tag, "reportEffectApply: ignore, mCurFaceEffect is null")
    }
}

/**
 * 上报当前的普通滤镜与风格滤镜
 * */
fun reportFilterEffects(
    statisticsReport: BeautyStatisticsReport?,
    curCommonFilterEffect: FilterEffect.CommonEffect?,
    curStyleFilterEffect: FilterEffect.StyleUpEffect?, isApply: Boolean, forceInLiving: Boolean
) {
    // Common and style filters are handled separately, and either may be null. A start resets the
    // start time before reporting; a stop reports the time since the start, then resets it.
    curCommonFilterEffect?.apply {
        if (isApply) {
            resetStartTime()
            // Apply goes to reportFilterEffectCancel, which sends the start records; the else
            // branch goes to reportFilterEffectApply, which sends the stop records.
            reportFilterEffectCancel(statisticsReport)
        } else {
            reportFilterEffectApply(statisticsReport, forceInLiving)
            resetStartTime()
        }
    }
    // A style filter follows the same sequence, and for a FilterUpEffect each step sends two
    // records.
    curStyleFilterEffect?.apply {
        if (isApply) {
            resetStartTime()
            reportFilterEffectCancel(statisticsReport)
        } else {
            reportFilterEffectApply(statisticsReport, forceInLiving)
            resetStartTime()
        }
    }
}

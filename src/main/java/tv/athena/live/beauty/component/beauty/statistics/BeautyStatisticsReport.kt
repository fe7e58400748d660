/*
 * Sends the beauty panels' statistics events to the host's report provider, all under one event id
 * with a different label per action, and mirrors applies and cancels to the host's effect-apply
 * callback when one is set. Param and face-effect starts record a start time, and the matching
 * stop reads it back as bgn_time, so a stop must use the same id and key as its start. Filter and
 * style stops take their start time from the caller instead. The tab name and type set through the
 * setters go on every non-stop event until reset.
 */
package tv.athena.live.beauty.component.beauty.statistics

import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.commonDataService
import tv.athena.live.beauty.component.statistice.BaseStatisticsReport
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.statistics.resolvePrefix
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 美颜、美型、滤镜、风格妆的埋点统计。
 * Per-param events look their server item up by name, "Default_<param>" (or "New_<param>" for the new beauty).
 */
class BeautyStatisticsReport(
    beautyComponentContext: BeautyComponentContext,
    private val switchNewBeautyState: StateFlow<Boolean>
) : BaseStatisticsReport(beautyComponentContext) {

    /**
     * Sent through urlEncodeOrNone as tab_name on every event(); reset sets it back to empty.
     */
    private var tabName = ""
    /**
     * Sent as tab_type on every event(); "1" is both the starting value and what reset restores.
     */
    private var tabType = "1"

    /** The catalogue's items by name; the report items are named after the param they stand for. */
    fun getServerEffectMap(): Map<String, ServerEffect> =
        context.coreEffectDataApi.observeServerEffects().value.orEmpty().associateBy { it.name }

    /**
     * Rebuilt from the current catalogue on every read, never cached. Among items with the same
     * name associateBy keeps the last one, and a null catalogue gives an empty map.
     */
    val defaultEffectMap: Map<String, ServerEffect> get() = getServerEffectMap()

    /**
     * Read at call time, so switching switchNewBeautyState changes the prefix for later lookups.
     */
    fun getOvoMappingPreKey(): String =
        resolvePrefix(switchNewBeautyState.value, context.liveBeautyConfig.beautyMode)

    fun setTabName(name: String) { tabName = name }

    fun setTabType(type: String) { tabType = type }

    /**
     * Sets both tab fields back to their starting values, then also resets the provider's
     * simple-beauty state.
     */
    fun reset() {
        tabName = ""
        tabType = "1"
        reportProvider.simpleBeautyReset()
    }

    /**
     * Shared path for all non-stop events: it logs the props, then sends them with the tab fields
     * and live_ste added. Here live_ste is always componentName, unlike in stop(). The added keys
     * come last in mapOf, so they replace any prop with the same key.
     */
    private fun event(label: String, vararg props: Pair<String, String>) {
        LogWrapper.info(TAG, "[$label] ${props.toList()}")
        reportProvider.reportEvent(
            "bty51003", label, mapOf(*props, "tab_name" to tabName.urlEncodeOrNone(), "tab_type" to tabType, "live_ste" to componentName)
        )
    }

    /**
     * Item pair used by most events; a null id is sent as "0", so reportFilterEffect(null, "none")
     * sends adj_item_id "0".
     */
    private fun item(id: Int?, name: String) =
        arrayOf("adj_item_id" to (id ?: 0).toString(), "adj_item_name" to name.urlEncodeOrNone())

    /**
     * Builds the stop events. Unlike event() it adds no tab fields and takes end_time from the
     * clock at the call. live_ste is "1" when forceInLiving is set, otherwise componentName. The
     * extra pairs come last, so they win over same-named keys.
     */
    private fun stop(label: String, id: Int, name: String, value: Number, startTime: Long, forceInLiving: Boolean,
                     vararg extra: Pair<String, String>) {
        reportProvider.reportEvent(
            "bty51003", label,
            mapOf(*item(id, name), "adj_value" to value.toString(), "bgn_time" to startTime.toString(),
                "end_time" to System.currentTimeMillis().toString(),
                "live_ste" to if (forceInLiving) "1" else componentName, *extra)
        )
    }

    /**
     * The name is encoded here because item() isn't used; isFirst is sent as "1" or "0".
     */
    fun reportClick(name: String, type: String, isFirst: Boolean) =
        event("0001", "adj_item_name" to name.urlEncodeOrNone(), "type" to type, "is_first" to if (isFirst) "1" else "0")

    fun reportEffectValue(effectId: Int, name: String, value: Number) =
        event("0002", *item(effectId, name), "adj_value" to value.toString())

    fun reportBeautyOpen(effectId: Int, name: String, paramName: String) {
        event("0003", *item(effectId, name), "param" to paramName)
        reportProvider.basicBeautyClick(effectId, name)
    }

    /** The param is applied: its use starts (a query only looks, and reports nothing). */
    fun reportEffectApply(
        effectId: Int, name: String, paramName: String, value: Number, forceInLiving: Boolean = false,
        isParam: Boolean = false, extraInfo: String? = null, isQuery: Boolean = false
    ) {
        // A query returns before anything happens, so no start time is recorded and no callback
        // fires.
        if (isQuery) return
        reportEffectParamStart(effectId, name, paramName, value, isParam)
    }

    /** The param is taken off: its use ends. */
    fun reportEffectCancel(
        effectId: Int, name: String, paramName: String, value: Number, forceInLiving: Boolean = false,
        extraInfo: String? = null
    ) = reportEffectParamStop(effectId, name, paramName, value, forceInLiving, useInterface = extraInfo)

    fun reportEffectParamStart(effectId: Int, name: String, paramName: String, value: Number, isParam: Boolean = false) {
        // The start is recorded under effectId and paramName; reportEffectParamStop reads it back
        // under the same pair, so one effect used in two params keeps two separate times.
        recordEffectStart(effectId, paramName)
        event("0004", *item(effectId, name), "param" to paramName, "adj_value" to value.toString(),
            "is_param" to if (isParam) "1" else "0")
        // The host callback gets the value as a Float, e.g. an Int 50 arrives as 50.0f; with no
        // callback set nothing is sent.
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectApply(effectId, name, value.toFloat())
    }

    fun reportEffectParamStop(
        effectId: Int, name: String, paramName: String, value: Number, forceInLiving: Boolean,
        isParam: Boolean = false, useInterface: String? = null
    ) {
        // getAndClearEffectUseTime is called with the same pair reportEffectParamStart recorded
        // under, and its result becomes bgn_time; a null useInterface is sent as "none".
        stop("0005", effectId, name, value, getAndClearEffectUseTime(effectId, paramName), forceInLiving,
            "param" to paramName, "is_param" to if (isParam) "1" else "0", "use_itf" to (useInterface ?: "none"))
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectCancel(effectId, name)
    }

    /**
     * Goes to the start path, while onEffectChange below goes to the stop path, so a change ends
     * the param's use period.
     */
    fun onEffectApply(effectId: Int, name: String, paramName: String, value: Number, isParam: Boolean) =
        reportEffectParamStart(effectId, name, paramName, value, isParam)

    fun onEffectChange(
        effectId: Int, name: String, paramName: String, value: Number, forceInLiving: Boolean, isParam: Boolean,
        useInterface: String?
    ) = reportEffectParamStop(effectId, name, paramName, value, forceInLiving, isParam, useInterface)

    fun reportMixedValue(name: String, value: Number) = event("0006", "adj_item_name" to name.urlEncodeOrNone(),
        "adj_value" to value.toString())

    /**
     * Mixed effects reuse the face-effect start and stop, so their time key is effectId plus name.
     */
    fun reportMixedStart(effectId: Int, name: String, value: Number) = reportFaceEffectStart(effectId, name, value)

    fun reportMixedZero(effectId: Int, name: String, value: Number, forceInLiving: Boolean, useInterface: String?) =
        reportFaceEffectStop(effectId, name, value, forceInLiving, useInterface)

    fun reportFaceEffectStart(effectId: Int, name: String, value: Number) {
        // Face effects key their start time by effect name instead of a param name, so
        // reportFaceEffectStop must get the same name.
        recordEffectStart(effectId, name)
        event("0007", *item(effectId, name), "adj_value" to value.toString())
        // Uses the callback overload with a leading number; reportFaceEffectStop passes the same 1
        // to the cancel.
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectApply(1, effectId, name, value.toFloat())
    }

    fun reportFaceEffectStop(effectId: Int, name: String, value: Number, forceInLiving: Boolean, useInterface: String?) {
        stop("0008", effectId, name, value, getAndClearEffectUseTime(effectId, name), forceInLiving,
            "use_itf" to (useInterface ?: "none"))
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectCancel(1, effectId, name, true)
    }

    fun reportFilterClick(effectId: Int, name: String) {
        event("0009", *item(effectId, name))
        reportProvider.filterEffectClick(effectId, name)
    }

    /** A filter chosen in the list, or none ("none" with a null id). */
    fun reportFilterEffect(effectId: Int?, name: String) = event("0010", *item(effectId, name))

    /**
     * Unlike the param and face starts, this records no start time: the caller keeps it and passes
     * it to reportFilterStop.
     */
    fun reportFilterStart(effectId: Int, name: String, value: Number) {
        event("0011", *item(effectId, name), "adj_value" to value.toString())
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectApply(3, effectId, name, value.toFloat())
    }

    fun reportFilterStop(effectId: Int, name: String, value: Number, startTime: Long, forceInLiving: Boolean) {
        stop("0012", effectId, name, value, startTime, forceInLiving)
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectCancel(3, effectId, name, true)
    }

    fun reportCommonFilterValue(effectId: Int, name: String, value: Number) =
        event("0013", *item(effectId, name), "adj_value" to value.toString())

    fun reportStyleUpClick(effectId: Int, name: String, mtrType: String) {
        event("0014", *item(effectId, name), "mtr_type" to mtrType)
        reportProvider.styleEffectClick(effectId, name, mtrType)
    }

    /** A style-up chosen in the list, or none ("none" with null id and type). */
    fun reportStyleEffect(effectId: Int?, name: String, mtrType: String?) =
        event("0015", *item(effectId, name), "mtr_type" to (mtrType ?: "none"))

    /**
     * Records no start time either; reportStyleFilterStop takes the caller's startTime. Its cancel
     * passes the same leading 2 as this apply.
     */
    fun reportStyleFilterStart(effectId: Int, name: String, value: Number, mtrType: String, adjType: String) {
        event("0016", *item(effectId, name), "adj_value" to value.toString(), "mtr_type" to mtrType, "adj_type" to adjType)
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectApply(2, effectId, name, value.toFloat())
    }

    fun reportStyleFilterStop(
        effectId: Int, name: String, value: Number, startTime: Long, forceInLiving: Boolean, mtrType: String,
        adjType: String
    ) {
        stop("0017", effectId, name, value, startTime, forceInLiving, "mtr_type" to mtrType, "adj_type" to adjType)
        context.commonService.commonDataService.effectApplyStatisticsCallback?.onEffectCancel(2, effectId, name, true)
    }

    fun reportStyleUpEffectValue(effectId: Int, name: String, value: Number, mtrType: String, adjType: String) =
        event("0018", *item(effectId, name), "adj_value" to value.toString(), "mtr_type" to mtrType, "adj_type" to adjType)

    fun reportNewBeautySwitch(isNew: Boolean) = event("0019", "switch" to if (isNew) "1" else "0")

    fun reportIntelligentShapeStart(sex: String, type: String, fromNewGuide: Boolean) =
        event("0020", "sex" to sex, "type" to type, "from_guide" to if (fromNewGuide) "1" else "0")

    fun reportIntelligentShapeSave(result: String, fromNewGuide: Boolean) {
        event("0021", "result" to result, "from_guide" to if (fromNewGuide) "1" else "0")
        reportProvider.reportIntelligentSaveBtnEvent(result, fromNewGuide)
    }

    fun reportIntelligentShapeAlertShow() = event("0022")

    fun reportIntelligentShapeAlertResult(result: String) = event("0023", "result" to result)

    companion object {
        private const val TAG = "BeautyStatisticsReport"
    }
}

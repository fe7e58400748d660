/*
 * Collects timing and status data for resource bundle loading and sends it as named events to
 * RnQualityReporter. A caller opens a trace with startTrace and keeps the UUID it returns. It
 * brackets named sub-events with the begin/end calls, or with the common and biz version helpers,
 * which use fixed event keys. Finally it calls finishTrace or finishResultTrace, which removes the
 * trace and reports the total and per-event costs. The one-shot report functions build a key map
 * and go straight through reportEvent. Process-wide sets of seen ids turn first and repeat
 * occurrences into "0"/"1" flags, and an optional trace tag is added to every report as "key16".
 */
package com.yy.mobile.reactnative.manager.trace

import android.text.TextUtils
import com.yy.mobile.reactnative.manager.RnQualityReporter
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object BundleLoadTrace {

    /**
     * Read on every report by finishTrace and reportEvent, so a tag set here applies to all later
     * reports until it is changed or cleared.
     */
    private var traceTag: String? = null

    /**
     * Keyed by the UUID from startTrace. An entry stays until finishTrace removes it, so a trace
     * that is never finished stays in memory for the life of the object.
     */
    private val tracers = ConcurrentHashMap<String, BundleTracer>()
    /**
     * The seen-id sets are plain sets, so each access runs in a synchronized block on the set
     * itself. Entries are never removed, so "first" means first since the process started.
     */
    private val seenStringIds = mutableSetOf<String>()
    private val seenIntIds = mutableSetOf<Int>()
    private val seenBootIds = mutableSetOf<Int>()

    fun setTraceTag(tag: String?) {
        traceTag = tag
    }

    fun getTraceTag(): String? {
        return traceTag
    }

    /**
     * 是否首次展示，此处仅限关注特定条件，应用生命周期内的首次展示
     */
    private fun isNewStringId(id: String?): Boolean {
        // A null id counts as new on every call and is not recorded, so it never makes isNoIdSeen
        // return false.
        if (id == null) return true
        synchronized(seenStringIds) {
            val isNew = !seenStringIds.contains(id)
            if (isNew) {
                seenStringIds.add(id)
            }
            return isNew
        }
    }

    /**
     * 是否还未曾展示任何资源，此处仅限关注特定条件，应用生命周期内的首次展示
     */
    private fun isNoIdSeen(): Boolean {
        // Only reads emptiness and records nothing, so callers must check it before isNewStringId
        // adds the current id.
        synchronized(seenStringIds) {
            return seenStringIds.isEmpty()
        }
    }

    private fun isNewIntId(id: Int): Boolean {
        synchronized(seenIntIds) {
            val isNew = !seenIntIds.contains(id)
            if (isNew) {
                seenIntIds.add(id)
            }
            return isNew
        }
    }

    /**
     * Works like isNewIntId but on a separate set, so a biz id already seen by finishResultTrace
     * still counts as new here.
     */
    private fun isNewBootId(id: Int): Boolean {
        synchronized(seenBootIds) {
            val isNew = !seenBootIds.contains(id)
            if (isNew) {
                seenBootIds.add(id)
            }
            return isNew
        }
    }

    /**
     * 耗时观测开始
     * @return 唯一的观测id
     */
    fun startTrace(eventName: String): String {
        // A random UUID keeps concurrent traces with the same event name apart.
        val tag = UUID.randomUUID().toString()
        tracers[tag] = BundleTracer(eventName)
        return tag
    }

    class CostTraceEvent {
        /**
         * The start time is taken at construction, so creating the object is what starts the event
         * clock.
         */
        val startMillis = System.currentTimeMillis()
        /**
         * Stays null until endEvent runs; if it is still null, finishTrace reports the event cost
         * as 0.
         */
        var endMillis: Long? = null
        var extraInfo: Map<String, Any?>? = null
    }

    class BundleTracer(val traceName: String) {
        /**
         * finishTrace measures the total trace cost from this construction time.
         */
        val startMillis = System.currentTimeMillis()
        val events = ConcurrentHashMap<String, CostTraceEvent>()

        /**
         * Ending an event that was never begun does nothing. Ending it twice keeps the later end
         * time and replaces the extra info.
         */
        fun endEvent(name: String, extraInfo: Map<String, Any?>?) {
            var traceEvent = events[name]
            traceEvent?.let {
                traceEvent.endMillis = System.currentTimeMillis()
                traceEvent.extraInfo = extraInfo
            }

        }
    }

    /**
     * 开始某个事件的耗时计时
     */
    fun beginTraceEvent(tag: String, eventName: String) {
        // Unknown or already finished tags are ignored. Beginning an existing event name again
        // replaces it with a fresh start time.
        val tracer = tracers[tag]
        tracer?.let {
            tracer.events[eventName] = CostTraceEvent()
        }
    }

    /**
     * 结束某个事件的耗时计时
     */
    fun endTraceEvent(tag: String, eventName: String, extendInfo: Map<String, Any?>? = null) {
        val tracer = tracers[tag]
        tracer?.let {
            tracer.endEvent(eventName, extendInfo)
        }
    }

    /**
     * 开始一个基础资源版本验证事件的耗时观测
     */
    fun beginCommonCost(tag: String) {
        val tracer = tracers[tag]
        tracer?.let {
            // "key4" is closed by addCommonVersion, which attaches the id and version under "key2"
            // and "key3".
            tracer.events["key4"] = CostTraceEvent()
        }
    }

    /**
     * 增加基础资源版本信息
     */
    fun addCommonVersion(tag: String, commonId: Int, commonVersion: String) {
        val tracer = tracers[tag]
        tracer?.let {
            tracer.endEvent("key4", mutableMapOf("key2" to commonId, "key3" to commonVersion))
        }
    }

    /**
     * 开始一个业务资源版本验证事件的耗时观测
     */
    fun beginBizCost(tag: String) {
        val tracer = tracers[tag]
        tracer?.let {
            // Paired with addBizVersion, which ends "key7" and attaches "key5" and "key6".
            tracer.events["key7"] = CostTraceEvent()
        }
    }

    /**
     * 增加业务资源版本信息
     */
    fun addBizVersion(tag: String, bizId: Int, bizVersion: String) {
        val tracer = tracers[tag]
        tracer?.let {
            tracer.endEvent("key7", mutableMapOf("key5" to bizId, "key6" to bizVersion))
        }
    }

    /**
     * 上报一个耗时信息，并销毁对应观测
     * @param tag 观测id，调用  startTrace 获取
     * @param extendInfo 额外汇报的信息，包含观测过程中一些时间点对应的值
     */
    fun finishTrace(tag: String, extendInfo: Map<String, Any?>? = null) {
        // The tracer is removed first, so a second finishTrace with the same tag finds nothing and
        // reports nothing.
        var loadTracer = tracers.remove(tag)
        loadTracer?.let {
            val nowMillis = System.currentTimeMillis()
            // Example: a trace created at 1000 ms and finished at 1500 ms gives "key1" = 500.
            val totalCost = nowMillis - loadTracer!!.startMillis
            val params = mutableMapOf<String, Any?>("key1" to totalCost)
            extendInfo?.let { params.putAll(extendInfo) }

            // Each event key becomes a cost entry. An event begun at 1100 and ended at 1300 yields
            // 200, while one never ended yields 0. These entries and each event's extra info are
            // written after extendInfo, so they replace same-named keys passed by the caller.
            for (entry in loadTracer!!.events.entries) {
                val eventKey = entry.key
                val traceEvent = entry.value

                val eventCost =
                    traceEvent.endMillis?.let { it - traceEvent.startMillis } ?: 0L
                params[eventKey] = eventCost
                entry.value.extraInfo?.let { params.putAll(entry.value.extraInfo!!) }
            }
            // A null or empty tag leaves "key16" out.
            val commonTag = getTraceTag()
            if (!TextUtils.isEmpty(commonTag)) {
                params["key16"] = commonTag
            }

            RnQualityReporter.report(loadTracer.traceName, params)
        }
    }

    /**
     * 资源下载
     */
    const val RES_DOWNLOAD_EVENT = "ct_res_download_statistics"

    /**
     * 资源下载请求
     */
    private const val RES_DOWNLOAD_REQUEST_EVENT = "ct_res_download_request_statistics"

    /**
     * 资源更新diff结果
     */
    private const val RES_DIFF_RESULT_EVENT = "ct_res_download_diff_result_statistics"

    /**
     * 资源diff耗时
     */
    private const val RES_DIFF_COST_EVENT = "ct_res_diff_cost_time"

    fun reportBundleUpdate(
        bundleId: Int?,
        cacheBundleVersion: String?,
        isSuccess: Boolean,
        diffCost: Long?,
        findDiffVersion: String?,
        patchSuffix: String?,
        downloadResult: Boolean?,
        downloadCost: Long?,
        patchSize: Double?,
        unZipCost: Long?,
        unZipResult: Boolean?,
        bundleModelVerify: Boolean?,
        copyFileResult: Boolean?,
        copyFileCost: Long?,
        patchNormalResult: Boolean?,
        patchNormalCost: Long?,
        patchBgResult: Boolean?,
        patchBgCost: Long?,
        pathResResult: Boolean?,
        patchResCost: Long?,
        parseConfigCost: Long?
    ) {
    }

    const val CODE_101 = 101
    const val CODE_102 = 102
    const val CODE_103 = 103
    const val CODE_104 = 104
    const val CODE_105 = 105
    const val CODE_106 = 106
    const val CODE_107 = 107
    const val CODE_109 = 109

    /**
     * 上报资源更新diff的耗时统计
     */
    fun reportDiffCost(
        bundleId: Int?,
        bundleVersion: String?,
        bundleName: String?,
        copyCost: Long?,
        resCost: Long?,
        patchSize: Double?,
        patchCost: Long?,
        resultCode: Int
    ) {
        // Nothing is reported without a bundle id. Other null values become "" or 0, and a null
        // patchSize becomes the Int 0 rather than a Double.
        if (bundleId != null) {
            reportEvent(
                RES_DIFF_COST_EVENT, mutableMapOf(
                    "key1" to bundleId,
                    "key2" to (bundleVersion ?: ""),
                    "key3" to (bundleName ?: ""),
                    "key4" to (copyCost ?: 0L),
                    "key5" to (resCost ?: 0L),
                    "key6" to (patchSize ?: 0),
                    "key7" to (patchCost ?: 0L),
                    "key8" to resultCode
                )
            )
        }
    }

    /**
     * 配置请求统计
     */
    const val REQUEST_CONFIG_EVENT = "ct_request_config_statistics"

    /**
     * 上报资源下载请求
     */
    fun reportDownloadRequest(
        bundleId: Int?,
        bundleVersion: String?,
        startMode: Int = 1,
        isDiff: Boolean? = null,
        context: String = ""
    ) {
        // Needs both id and version. "key6" is null when isDiff is unknown; otherwise it is 1 for
        // true and 0 for false.
        if (bundleVersion != null && bundleId != null) {
            reportEvent(
                RES_DOWNLOAD_REQUEST_EVENT, mutableMapOf(
                    "key1" to bundleId,
                    "key2" to bundleVersion,
                    "key3" to FLAG_FALSE,
                    "key5" to startMode,
                    "key6" to isDiff?.let { if (isDiff) 1 else 0 },
                    "key7" to context
                )
            )
        }
    }

    private const val FLAG_FALSE = "0"
    private const val FLAG_TRUE = "1"

    const val MODE_0 = 0
    const val MODE_1 = 1
    const val MODE_2 = 2

    const val CODE_1 = 1
    const val CODE_2 = 2
    const val CODE_3 = 3
    const val CODE_4 = 4
    const val CODE_5 = 5
    const val CODE_7 = 7
    const val CODE_8 = 8
    const val CODE_9 = 9
    const val CODE_10 = 10

    /**
     * 上报差异资源下载请求
     */
    fun reportDownloadRequestDiff(
        bundleId: Int?,
        bundleVersion: String?,
        isDiff: Boolean? = null,
        context: String = ""
    ) {
        // Differs from reportDownloadRequest by sending "key3" as FLAG_TRUE and leaving out
        // "key5".
        if (bundleVersion != null && bundleId != null) {
            reportEvent(
                RES_DOWNLOAD_REQUEST_EVENT, mutableMapOf(
                    "key1" to bundleId,
                    "key2" to bundleVersion,
                    "key3" to FLAG_TRUE,
                    "key6" to isDiff?.let { if (isDiff) 1 else 0 },
                    "key7" to context
                )
            )
        }
    }

    /**
     * 资源加载关联阶段的耗时统计
     */
    const val RES_LOAD_COST_EVENT = "ct_res_load_cost_time"

    /**
     * 资源加载情况及结果
     */
    const val RES_LOAD_RESULT_EVENT = "ct_res_loadresult_statistics"

    /**
     * boot事件
     */
    const val BUNDLE_BOOT_EVENT = "ct_res_bundle_boot_statistics"

    const val CODE_201 = 201
    const val CODE_202 = 202
    const val CODE_203 = 203
    const val CODE_204 = 204
    const val CODE_205 = 205
    const val CODE_206 = 206
    const val CODE_207 = 207


    /**
     * 上报 boot 执行情况（特殊的运行结果展示）
     */
    fun reportBootStatus(bizId: Int, componentName: String, context: String) {
        // The first report for a bizId in the process sends "key3" = "0", and every later report
        // for that bizId sends "1".
        reportEvent(
            BUNDLE_BOOT_EVENT, mutableMapOf(
                "key1" to bizId,
                "key2" to componentName,
                "key3" to (if (isNewBootId(bizId)) FLAG_FALSE else FLAG_TRUE),  // 是否为 启动过程中 首次执行boot
                "key4" to context
            )
        )
    }

    /**
     * 上报资源加载结果事件
     */
    fun reportLoadResult(
        eventName: String,
        commonId: String?,
        commonVersion: String?,
        bizId: String?,
        bizVersion: String?,
        isSuccess: Int,
        errorCode: Int,
        isPreload: Boolean = false
    ) {
        // Map entries are evaluated in order, so "key7" reads the seen set before "key8" records
        // bizId. The first call in the process gets "0" for both keys, and a later call with a new
        // bizId gets "1" and "0". An isPreload of false maps to "0".
        reportEvent(
            eventName, mutableMapOf(
                "key1" to commonId,
                "key2" to commonVersion,
                "key3" to bizId,
                "key4" to bizVersion,
                "key5" to isSuccess,
                "key6" to errorCode,
                "key7" to (if (isNoIdSeen()) FLAG_FALSE else FLAG_TRUE),
                "key8" to (if (isNewStringId(bizId)) FLAG_FALSE else FLAG_TRUE),
                "key9" to (if (!isPreload) FLAG_FALSE else FLAG_TRUE),
            )
        )
    }

    const val RES_RENDER_COST_EVENT = "ct_res_render_cost_time"

    /**
     * 上报资源执行结果
     */
    fun finishResultTrace(
        tag: String,
        commonId: Int,
        commonVersion: String,
        bizId: Int,
        bizVersion: String,
        componentName: String,
        resultType: String,
        context: String = ""
    ) {
        // 见 finishTrace 实现
        return finishTrace(
            tag, mutableMapOf(
                "key2" to commonId, "key3" to commonVersion,
                "key4" to bizId, "key5" to bizVersion, "key6" to componentName, "key7" to // 是否首次 注意，生命周期内的首次，适用于有变化时的判断
                        if (isNewIntId(bizId)) FLAG_FALSE else FLAG_TRUE, "key8" to resultType,
                "key9" to context
            )
        )
    }

    /**
     * 上报一个事件，含扩展信息
     */
    fun reportEvent(eventName: String, extendInfo: Map<String, Any?>?) {
        // Copies extendInfo into a fresh map, so adding "key16" never writes into the caller's
        // map. A null extendInfo produces a report that holds at most the tag.
        val infos = mutableMapOf<String, Any?>()
        infos.let { extendInfo?.let { info -> infos.putAll(info) } }
        val commonTag = getTraceTag()
        if (!TextUtils.isEmpty(commonTag)) {
            infos["key16"] = commonTag
        }
        RnQualityReporter.report(
            eventName, infos
        )
    }
}

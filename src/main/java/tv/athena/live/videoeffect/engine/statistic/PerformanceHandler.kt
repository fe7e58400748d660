/*
 * Collects per-frame timestamps and OrangeFilter statistic messages, passing both to a background
 * HandlerThread where analyzers keep frame history and ofp messages are buffered. A dump is
 * scheduled after effect creation and runs on that thread half a dump interval later. It asks each
 * analyzer for metrics around the creation time, gathers ofp messages from the following second,
 * and posts an IPerfData to the main thread for the registered event handler. Nothing is recorded
 * or started while no event handler is set, and a start requested earlier is replayed when a
 * handler is registered.
 */
package tv.athena.live.videoeffect.engine.statistic

import android.annotation.SuppressLint
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.cydaria.OrangeFilter
import java.text.SimpleDateFormat
import java.util.Date
import kotlin.jvm.internal.Ref
import kotlin.math.abs
import tv.athena.live.videoeffect.api.IPerfData
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.PerformanceConfig
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.gl.OfUtil
import tv.athena.live.videoeffect.engine.statistic.analyzer.Analyzer

class PerformanceHandler : OrangeFilter.OFPStatisticListener {
    companion object {
        const val TAG: String = "PerformanceHandler"
    }

    /** 性能监控事件回调处理器 */
    private var performanceEventHandler: IPerformanceEventHandler? = null

    /**
     * 解析 OFP 统计消息列表。
     * - p1、p2 字段：key -> 值列表
     * - 另外返回每条 ofp 的 key-value 映射列表
     */
    private fun parseOfpFields(ofpList: List<Pair<Long, String>>): Pair<Map<String, ArrayList<String>>, List<Map<String, String>>> {
        // p1ArrayMap gathers every p1 and p2 value across all messages, in message order.
        val p1ArrayMap = HashMap<String, ArrayList<String>>() // key -> value list (all occurrences)
        val ofpInfoList = mutableListOf<Map<String, String>>()   // 每条 ofp 的完整 key-value 映射
        for ((_, msg) in ofpList) {
            val ofpMapItem = HashMap<String, String>()
            // Messages are key=value pairs joined by '&'; in "p1=3&p2=a=b&x" only p1=3 survives,
            // because a piece splitting into other than two parts is skipped.
            msg.split("&").forEach { pair ->
                val kv = pair.split("=")
                if (kv.size == 2) {
                    val k = kv[0]
                    val v = kv[1]
                    ofpMapItem[k] = v

                    when (k) {
                        "p1", "p2" -> p1ArrayMap.getOrPut(k) { ArrayList() }.add(v)
                    }
                }
            }
            // Each message adds one map, even when none of its pieces parsed.
            ofpInfoList.add(ofpMapItem)
        }
        return p1ArrayMap to ofpInfoList
    }

    /**
     * 判断是否已设置 IPerformanceEventHandler，只有存在性能监控回调时才执行 dump、统计、cv 计算等
     */
    private fun hasEventHandler(): Boolean {
        return performanceEventHandler != null
    }

    /** 各分析器（按顺序执行 doFrame、analyze） */
    private val analyzers = arrayListOf<Analyzer>(FrameFpsAnalyzer(), FrameGapAnalyzer())

    /**
     * 在分析线程中执行以下操作：
     * 1. 收集基础字段（id、特效列表、时间、创建耗时、dump间隔）
     * 2. 使用所有分析器获取指定时刻的分析结果和fieldMap，根据结果判断是否有警告
     * 3. 获取当前任务开启的所有美颜特效Id列表，key值为[KEY_EFFECT_LIST]
     * 4. 在主线程回调分析结果
     */
    private fun dumpFrameInfo(id: String, time: Long, createCost: Long) {
        // Base fields go in before the analyzers run, so each analyzer adds its own keys to this
        // same map.
        val effectIds = OfUtil.getEffectOvoIds()
        val fieldMap = HashMap<String, String>()
        fieldMap[HdKeyMapping.KEY_ID] = id
        fieldMap[HdKeyMapping.KEY_EFFECT_LIST] = effectIds.joinToString("_")
        fieldMap[HdKeyMapping.KEY_TIME] = time.toString()
        fieldMap[HdKeyMapping.KEY_CREATE_COST] = createCost.toString()
        fieldMap[HdKeyMapping.KEY_FIELD_14] = PerformanceConfigExpected.dumpInterval.toString()

        // 任一分析器告警即视为告警
        var isWarn = Ref.BooleanRef()
        
        // 使用LinkedHashMap存储每个分析器的指标，name作为key，info作为value
        val perfMap = linkedMapOf<String, String>()

        // Analyzers run in list order, FPS then gap, which fixes the order of entries in perfMap
        // and in the logged summary.
        analyzers.forEach {
            val result = it.analyze(id, time, fieldMap)
            if (result.first) {
                isWarn.element = true
            }
            // 以分析器的name作为key，info作为value存入Map
            perfMap[it.name()] = result.second
        }

        // 解析 time 之后 1000ms 内的 ofp 数据，收集 p1、p2 的值
        val (p1p2List, ofpMaps) = parseOfpFields(getOfpDataInRange(time, 1000L, true))

        LogWrapper.logError(TAG, "-----dump finish, isWarn=${isWarn.element}, ${perfMap}")

        val perfData = IPerfData(
            createEffectId = id,
            createCost = createCost,
            effectIds = effectIds.toString(),
            createTimeFormat = dateFormat.format(Date(time)),  // MM-dd_HH:mm:ss.SSS 格式
            createTimeMs = time,
            apmInfo = perfMap,
            hiidoInfo = fieldMap,
            ofpApmInfo = p1p2List,
            ofpHiidoInfo = ofpMaps
        )
        // The callback runs on the main thread, and performanceEventHandler is read there when the
        // post runs, not when the dump started.
        mainHandler.post {
            notifyDumpInfo(isWarn, perfData)
        }
    }

    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /** 处理单帧，由分析线程调用，遍历所有分析器进行帧处理 */
    private fun handleFrame(frameTimeMs: Long) {
        // The expectedFrameRate setter raises this flag on a real change; clearing it before the
        // reset means history is discarded once per change, and the current frame then starts
        // fresh history.
        if (PerformanceConfigExpected.isFrameRateChanged) {
            LogWrapper.logError(TAG, "onFrame: expectedFrameRateHasChange, reset buffer")
            PerformanceConfigExpected.isFrameRateChanged = false
            // 重置所有分析器的历史数据
            analyzers.forEach { it.reset() }
        }
        // 每帧都交给各分析器处理
        analyzers.forEach { it.doFrame(frameTimeMs) }
    }

    /** 分析线程与队列，用于异步缓存 ofp 回调数据、经过分析器分析帧间隔数据 */
    private var analyzeHandler: Handler? = null
    private var analyzeThread: HandlerThread? = null

    /**
     * Remembers a start made while no event handler was set, so registering a handler later can
     * start the thread.
     */
    private var ignoreStartRequested: Boolean = false

    /** OFP统计数据队列，用于缓存 ofp 相关回调的时间戳和消息 */
    private val ofpQueue = FixedSizeQueue<Pair<Long, String>>(20)

    /**
     * 将 ofp 相关的回调数据添加到缓冲队列
     */
    private fun addOfpData(time: Long, data: String) {
        ofpQueue.push(Pair(time, data))
    }

    /**
     * 获取目标时间附近的 ofp 数据。
     * @param targetTime 目标时间（毫秒）
     * @param range 时间范围（毫秒）
     * @param onlyRight true：只收集 [targetTime, targetTime + range]；false：收集 [targetTime - range/2, targetTime + range/2]
     * @return 符合条件的ofp数据列表，每个元素为 Pair(时间戳, 消息内容)
     */
    private fun getOfpDataInRange(targetTime: Long, range: Long, onlyRight: Boolean): List<Pair<Long, String>> {
        // With targetTime 1000 and range 1000, onlyRight keeps timestamps 1000..2000, otherwise
        // 500..1500; both ends are inclusive.
        return ofpQueue.snapshot().filter { pair ->
            val timestamp = pair.first
            if (onlyRight) {
                timestamp in targetTime..(targetTime + range)
            } else {
                val half = range / 2
                abs(targetTime - timestamp) <= half
            }
        }.toList()
    }

    /** OrangeFilter 的 OFP 统计数据回调，在分析线程中将数据添加到缓冲队列 */
    override fun statisticCallBackFunc(ctx: Long, fmtMsg: String?) {
        if (!hasEventHandler() || fmtMsg == null) return
        // The time is taken on the calling thread before posting, so queueing delay on the
        // analysis thread does not shift the timestamp.
        val time = System.currentTimeMillis()
        analyzeHandler?.post {
            addOfpData(time, fmtMsg)
        }
    }

    /** 每一帧调用，在分析线程中交给各分析器处理 */
    fun onFrame() {
        if (!hasEventHandler()) return  // 没有性能监控回调时不计算分析
        val time = System.currentTimeMillis()
        // analyzeHandler is null until the first start, so frames arriving earlier are dropped.
        analyzeHandler?.post {
            handleFrame(time)
        }
    }

    /** 更新性能监控配置参数 */
    fun setPerformanceConfig(config: PerformanceConfig) {
        LogWrapper.logError(TAG, "setPerformanceConfig: $config")
        // The expectedFrameRate setter recomputes expectedFrameGap and, if the rate differs, flags
        // a reset of analyzer history at the next frame.
        PerformanceConfigExpected.apply {
            dumpInterval = config.dumpInterval
            expectedFrameRate = config.expectedFrameRate
            frameGapWarn = config.frameGapWarn
            cvTriggerValue = config.cvTriggerValue
            frameRateDropPercentageWarn = config.frameRateDropPercentageWarn
        }
    }

    /** 设置[IPerformanceEventHandler]，若此前的 start 因回调为空被忽略，则补充启动 */
    fun setPerformanceEventHandler(iPerformanceEventHandler: IPerformanceEventHandler?) {
        LogWrapper.logError(TAG, "setPerformanceEventHandler: $iPerformanceEventHandler, hasIgnoreStart=$ignoreStartRequested")
        performanceEventHandler = iPerformanceEventHandler
        // 没有 handler 时 start 不会启动分析；此处补充启动
        if (iPerformanceEventHandler != null && ignoreStartRequested) {
            start()
        }
    }

    /**
     * 启动分析线程。
     * 若尚未注册 [IPerformanceEventHandler]，则忽略本次 start，待注册后由 [setPerformanceEventHandler] 触发启动。
     */
    fun start() {
        if (!hasEventHandler()) {
            LogWrapper.logError(TAG, "start: ignore by eventCallback null")
            ignoreStartRequested = true
            return
        }
        // Starting while already running first stops the old thread, which also clears the ofp
        // queue and analyzer history.
        if (analyzeThread?.isAlive == true) {
            stop()
        }
        LogWrapper.logError(TAG, "start")
        ignoreStartRequested = false
        // The Handler is bound to the new thread's looper after start(), so frame handling, ofp
        // buffering and scheduled dumps all run on this one thread.
        analyzeThread = HandlerThread("effect-analyze").apply {
            start()
            analyzeHandler = Handler(looper)
        }
    }

    fun stop() {
        LogWrapper.logError(TAG, "stop")
        ignoreStartRequested = false
        // Everything in this block, including clearing the buffers, runs only if a thread was
        // started, and it runs on the caller's thread.
        analyzeThread?.apply {
            try {
                interrupt()
                // quit() discards messages still queued, so pending frames, ofp data and scheduled
                // dumps are dropped.
                quit()
            } catch (ignored: Exception) {
            }
            // 清空数据
            ofpQueue.clear()
            analyzers.forEach { it.reset() }
        }
    }

    /** 日期格式化器，用于时间戳转换 */
    @SuppressLint("SimpleDateFormat")
    private val dateFormat = SimpleDateFormat("MM-dd_HH:mm:ss.SSS")

    /** 设备型号 */
    private val deviceModel: String = Build.MODEL

    private fun notifyDumpInfo(
        isWarn: Ref.BooleanRef,
        perfData: IPerfData
    ) {
        performanceEventHandler?.onDumpInfo(isWarn.element, perfData)
    }

    fun scheduleDumpFrameInfo(id: String, beginTime: Long, createCost: Long) {
        if (!hasEventHandler()) return  // 没有性能监控回调时不 dump
        // The delay is half the dump interval (3000 ms by default), the same as the half-width of
        // the gap window, so the window's frames after beginTime are recorded when the dump runs.
        val interval = PerformanceConfigExpected.dumpInterval / 2
        LogWrapper.logError(TAG, "-----dumpFrameInfo: $id, createCost=$createCost, delay=$interval")
        // Nothing is scheduled if start has not yet created analyzeHandler.
        analyzeHandler?.postDelayed(
            {
                dumpFrameInfo(id, beginTime, createCost)
            },
            interval
        )
    }
}

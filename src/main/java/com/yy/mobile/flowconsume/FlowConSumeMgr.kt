/*
 * Collects network traffic statistics through one shared instance. Request hooks count YYP and
 * HTTP requests while a channel is joined. Size hooks report payloads at or above sizeThresholdKb
 * once per url. In debuggable builds, a single background thread flags the same url requested
 * twice within repeatIntervalSec. reportJoinChannelReq sends the channel parameters, up to
 * joinChannelMaxCount times, then resets the counters and channelJoined, so counting restarts only
 * once channelJoined is set again.
 */
package com.yy.mobile.flowconsume

import android.text.TextUtils
import com.yy.mobile.config.BasicConfig
import com.yy.mobile.stat.Quality
import com.yy.mobile.stat.QualityReporter
import com.yy.mobile.util.BaseNetworkUtils
import com.yy.mobile.util.log.MLog
import com.yy.mobile.util.utils.StringUtils
import java.text.NumberFormat
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import java.util.Locale

class FlowConSumeMgr {
        /**
         * Last request time in milliseconds per HTTP url. It is only touched from the executor
         * thread and is wiped once it passes 1000 entries.
         */
        @Volatile
        private var lastHttpTimes = ConcurrentHashMap<String, Long>()

        /**
         * Last request time per YYP key of the form maxType.minType, kept the same way as
         * lastHttpTimes.
         */
        @Volatile
        private var lastYypTimes = ConcurrentHashMap<String, Long>()

        /**
         * Repeat detection runs only when this is 1 and the build is debuggable.
         */
        var statisLevel = 0

        /**
         * Repeat window: an interval from 1 up to repeatIntervalSec*1000 milliseconds counts, so
         * the default of 1 gives 1..1000 ms.
         */
        @Volatile
        var repeatIntervalSec = 1

        /**
         * Request counting needs 1 here, while reportJoinChannelReq only refuses on 0.
         */
        @Volatile
        var enabled = 0

        /**
         * A value of 1 turns size reports on in non-debuggable builds, still only on Wi-Fi.
         */
        var debugLevel = 0

        /**
         * While true, and enabled is 1, the request hooks increment the counters;
         * reportJoinChannelReq sets it back to false after reporting.
         */
        @Volatile
        var channelJoined = false

        /**
         * Only read here: while false and channelJoined is true, debuggable builds log each
         * request as coming before the first frame.
         */
        var firstFrameSeen = false

        /**
         * Sizes in KB below this value are dropped by both size reports.
         */
        var sizeThresholdKb = 50

        /**
         * Compared against joinChannelMaxCount before each join report; this class never resets
         * it.
         */
        var joinChannelCount = 0

        var joinChannelMaxCount = 3

        /**
         * YYP requests counted since the last join-channel report; reset to 0 after each such
         * report.
         */
        @Volatile
        var yypReqCount = 0

        /**
         * HTTP requests counted since the last join-channel report, reset together with
         * yypReqCount.
         */
        @Volatile
        var httpReqCount = 0

        /**
         * Sizes already reported per HTTP url, so each url is reported once until the map passes
         * 1000 entries and is cleared.
         */
        @Volatile
        private var httpSizes = ConcurrentHashMap<String, Double>()

        @Volatile
        private var yypSizes = ConcurrentHashMap<String, Double>()

        /**
         * A single thread runs the repeat checks in submission order, giving the time maps one
         * writer.
         */
        @Volatile
        private var executor = Executors.newSingleThreadExecutor()

        companion object {
                // The shared instance is created on first access, under a lock.
                val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { FlowConSumeMgr() }
                const val TAG = "FlowConSumeMgr"
        }

        // Reports a url requested again within repeatIntervalSec seconds
        private fun checkYypRepeat(url: String) {
                // Example with repeatIntervalSec 1: calls at 0 and 600 ms give 600, inside
                // 1..1000, so a repeat is reported; a next call at 2000 ms gives 1400 and is not.
                val now = System.currentTimeMillis()
                if (lastYypTimes[url] == null) {
                        lastYypTimes[url] = now
                } else {
                        lastYypTimes[url]?.let { last ->
                                val interval = now - last
                                // An interval of 0, meaning the same millisecond, is not counted
                                // as a repeat.
                                if (interval in 1..repeatIntervalSec * 1000) {
                                        MLog.logDebugMessage(TAG, "#yypStatis repeatReq!!! $url")
                                        QualityReporter.report(Quality.REPEAT_REQ, "yyp", url)
                                }
                        }
                        // The time is refreshed on repeats too, so a steady stream of closely
                        // spaced calls keeps reporting.
                        lastYypTimes[url] = now
                }
                // Clearing the whole map bounds memory; urls seen before the clear start again
                // with no prior time.
                if (lastYypTimes.size > 1000) {
                        lastYypTimes.clear()
                }
        }

        /**
         * Same logic as checkYypRepeat for HTTP urls; a null url is ignored.
         */
        private fun checkHttpRepeat(url: String?) {
                if (url != null) {
                        val now = System.currentTimeMillis()
                        if (lastHttpTimes[url] == null) {
                                lastHttpTimes[url] = now
                        } else {
                                lastHttpTimes[url]?.let { last ->
                                        val interval = now - last
                                        if (interval in 1..repeatIntervalSec * 1000) {
                                                MLog.logDebugMessage(TAG, "#httpStatis repeatReq!!! url:$url")
                                                QualityReporter.report(Quality.REPEAT_REQ, "http", url)
                                        }
                                }
                                lastHttpTimes[url] = now
                        }

                        if (lastHttpTimes.size > 1000) {
                                lastHttpTimes.clear()
                        }
                }
        }


        /**
         * Bytes to KB, rounded to two decimals by formatting. For example, 52000 bytes gives
         * 50.78125, formatted as "50.78". The string uses a dot decimal separator and no grouping,
         * e.g. 2000000 bytes gives "1953.13".
         */
        private fun toKbValue(size: Long): Double {
                // Locale.US fixes the separator so that safeParseDouble can read the formatted
                // text back.
                val numberFormat = NumberFormat.getNumberInstance(Locale.US)
                numberFormat.isGroupingUsed = false
                numberFormat.maximumFractionDigits = 2
                return StringUtils.safeParseDouble(numberFormat.format(size / 1024.0).toString())
        }

        /**
         * Reports a YYP payload size once per maxType.minType key. For example, 40000 bytes is
         * 39.06 KB, which is below the default 50 and is dropped.
         */
        fun reportYypSize(maxType: String, minType: String, protocolLength: Long) {
                // Returns early unless Wi-Fi is active and either the build is debuggable or
                // debugLevel is 1.
                if (!BaseNetworkUtils.isWifiActive(BasicConfig.getInstance().appContext)
                    || (!BasicConfig.getInstance().isDebuggable && debugLevel != 1)
                ) {
                        return
                }

                val url = "$maxType.$minType"
                val size = toKbValue(protocolLength)
                MLog.logInfo(TAG, "#yypSizeStatis size:$size KB, url:$url")
                if (size < sizeThresholdKb || yypSizes.containsKey(url)) { //同url的size只上报一次
                        return
                }

                // Recorded before reporting so later calls for this key are skipped; the clear
                // below also drops this entry, letting every key report again.
                yypSizes[url] = size
                if (yypSizes.size > 1000) {
                        yypSizes.clear()
                }
                QualityReporter.report(Quality.FLOW_CONSUME_SIZE, "yyp", url, size.toString())
        }

        /**
         * Called for each YYP request. Counting happens on the caller's thread, while repeat
         * checks are handed to the executor.
         */
        fun onYypRequest(maxType: String, minType: String) {
                if (channelJoined && enabled == 1) {
                        yypReqCount++
                }
                if (BasicConfig.getInstance().isDebuggable) {
                        val url = "$maxType.$minType"
                        if (statisLevel == 1) {
                                // Queued on the executor so that lastYypTimes has a single writer
                                // thread.
                                executor.execute { checkYypRepeat(url) }
                        }
                        if (!firstFrameSeen && channelJoined) {
                                MLog.logDebugMessage(TAG, "#yypStatis beforeFirstFrameSee url:$url")
                        }
                }
        }

        /**
         * Uses the same gating and once-per-url rule as reportYypSize, keyed by the raw url and
         * labelled as request or response.
         */
        fun reportHttpSize(url: String, isReq: Boolean, protocolLength: Long, fileMd5: String) {
                if (!BaseNetworkUtils.isWifiActive(BasicConfig.getInstance().appContext)
                    || (!BasicConfig.getInstance().isDebuggable && debugLevel != 1)
                ) {
                        return
                }
                val size = toKbValue(protocolLength)
                MLog.logInfo(TAG, "#httpSizeStatis isReq:$isReq, size:${size} KB, url:$url")
                if (size < sizeThresholdKb || httpSizes.containsKey(url)) {
                        return
                }

                httpSizes[url] = size
                if (httpSizes.size > 1000) {
                        httpSizes.clear()
                }

                val type = if (isReq) "http/req" else "http/rsp"
                // fileMd5 is appended as an extra report field only when it is non-empty.
                if (!TextUtils.isEmpty(fileMd5)) {
                        QualityReporter.report(Quality.FLOW_CONSUME_SIZE, type, url, size.toString(), fileMd5)
                } else {
                        QualityReporter.report(Quality.FLOW_CONSUME_SIZE, type, url, size.toString())
                }
        }

        /**
         * The url may be null: counting still happens and checkHttpRepeat skips it.
         */
        fun onHttpRequest(url: String?) {
                if (channelJoined && enabled == 1) {
                        httpReqCount++
                }
                if (BasicConfig.getInstance().isDebuggable) {
                        if (statisLevel == 1) {
                                executor.execute { checkHttpRepeat(url) }
                        }
                        if (!firstFrameSeen && channelJoined) {
                                MLog.logDebugMessage(TAG, "#httpStatis beforeFirstFrameSee url:$url")
                        }
                }
        }

        /**
         * A null params sends nothing and leaves the counters, joinChannelCount and channelJoined
         * unchanged.
         */
        fun reportJoinChannelReq(params: FlowConSumeStaticParams?) {
                if (enabled == 0) {
                        MLog.logInfo(TAG, "#joinChannelReqStatis enabled==0")
                        return
                }

                if (joinChannelCount >= joinChannelMaxCount) {
                        MLog.logInfo(TAG, "#joinChannelReqStatis statisCount is max!!!")
                        return
                }

                params?.let {
                        // The report receives these as positional string arguments, so their order
                        // is part of the report format.
                        val param = arrayOf(
                            params.clientType.toString(),
                            params.channelId.toString(),
                            params.mode.toString(),
                            params.streamType.toString(),
                            params.quality.toString(),
                            params.sourceType.toString(),
                            params.reason.toString()
                        )
                        joinChannelCount++
                        QualityReporter.report(Quality.FLOW_CONSUME, *param)

                        // Resetting only after a report starts a new counting period, which begins
                        // once channelJoined is set to true again.
                        yypReqCount = 0
                        httpReqCount = 0
                        channelJoined = false
                }
        }
}

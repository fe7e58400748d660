/*
 * Turns the video effect service's performance dumps into host performance reports, but only after
 * camera preview has started and a valid perf config has arrived. Once the config is accepted, the
 * monitor registers itself as the performance event handler. From then on it pushes a new
 * PerformanceConfig on every pk type emission, with the frame rate resolved again each time. Each
 * dump comes in through onDumpInfo. That method builds an ordered key/value map for reportHostPerf
 * and a list of per-entry maps for the reporter. When the launched job is cancelled, the handler
 * is cleared again.
 */
package tv.athena.live.beauty.component.common.perf

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

import tv.athena.live.beauty.component.common.CommonService
import tv.athena.live.beauty.core.api.bean.PerfConfig
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.reportHostPerf
import tv.athena.live.utils.ALog
import tv.athena.live.videoeffect.api.IPerfData
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.PerformanceConfig
import tv.athena.live.beauty.component.common.cameraService
import tv.athena.live.beauty.component.common.effectDataApi
import tv.athena.live.beauty.component.common.liveStatusService

internal class EffectPerformanceMonitor(
    private val hostName: String,
    private val scope: CoroutineScope,
    private val commonService: CommonService,
    private val videoEffectService: IVideoEffectService
) : IPerformanceEventHandler {
    companion object {
        const val TAG = "EffectPerformanceMonitor"
    }

    /**
     * Lazy, so the reporter is only created when the first dump arrives.
     */
    private val reporter by lazy { HiidoBeautyPerfDataReporter(commonService) }

    private var perfConfig: PerfConfig? = null

    private val performanceConfig = PerformanceConfig(17, 6000L, 10, 100, 0.2f)

    init {
        scope.launch {
            LogWrapper.info(
                TAG,
                "init: wait preview"
            )
            // Suspends until the preview state flow emits true.
            commonService.cameraService
                .previewStateFlow()
                .first { it }

            LogWrapper.info(
                TAG,
                "init: wait perf config"
            )

            // firstOrNull gives null if the flow completes without ever emitting a non-null
            // config.
            val config = commonService.effectDataApi
                .perfConfigFlow()
                .firstOrNull { it != null }
            // On this path the handler is never registered, so no dumps are reported.
            if (config == null || isInvalidConfig(config)) {
                LogWrapper.warn(
                    TAG,
                    "init: ignore, invalid config"
                )
                return@launch
            }

            LogWrapper.info(
                TAG,
                "init: $config"
            )

            // Must be set before handler registration and before collecting, because
            // resolveFrameRate reads perfConfig.
            perfConfig = config
            videoEffectService.setPerformanceEventHandler(this@EffectPerformanceMonitor)

            // Collects for the life of the job. A non-null pk type counts as link mic, and each
            // emission replaces the service's performance config.
            commonService.liveStatusService
                .pkTypeFlow()
                .collect {
                    val isLinkMic = it != null
                    val frameRate = resolveFrameRate(isLinkMic)
                    val new = PerformanceConfig(
                        frameRate,
                        config.dumpInterval,
                        config.frameGapWarn,
                        config.cvTriggerValue,
                        config.frameRateDropPercentageWarn
                    )
                    videoEffectService.setPerformanceConfig(new)
                }
        }.invokeOnCompletion { exception ->
            if (exception is CancellationException) {
                // Only a cancellation clears the handler. A normal return after an invalid config
                // never registered one.
                ALog.info(
                    TAG,
                    "release"
                )
                videoEffectService.setPerformanceEventHandler(null)

            }
        }
    }

    private fun isInvalidConfig(config: PerfConfig): Boolean {
        // A zero in any of these three fields rejects the config. The warning thresholds are not
        // checked.
        return config.expectedFrameRate == 0 || config.expectedFrameRateLinkMic == 0 || config.dumpInterval == 0
    }

    /**
     * The encoder frame rate wins when positive. A param reporting 0 gives 17 even in link mic.
     * With no param, the configured expected frame rate for link mic or solo is used.
     */
    private fun resolveFrameRate(isLinkMic: Boolean): Int {
        var frameRate = 0
        val param = commonService.yyLiveComponentApi?.publisherApi?.getVideoEncoderParam()
        if (param != null) {
            frameRate = if (param.frameRate > 0) param.frameRate else 17
        }
        if (param == null) {
            // In the shown code this runs only from the collect after perfConfig is set, so the 22
            // and 17 fallbacks apply only while perfConfig is null.
            frameRate = if (isLinkMic) (perfConfig?.expectedFrameRateLinkMic ?: 22) else (perfConfig?.expectedFrameRate ?: 17)
        }

        ALog.info(
            TAG,
            "getConfigFrameRate: isLinkMic=$isLinkMic, frameRate=$frameRate, param=$param"
        )
        return frameRate
    }

    override fun onDumpInfo(isWarn: Boolean, data: IPerfData?) {
        ALog.info(
            TAG,
            "onDumpInfo: isWarn=$isWarn, data=$data"
        )
        // The launch returns at once, so the reading and reporting below happen outside the
        // callback.
        scope.launch {
            // With null data, every fixed key below gets an empty string.
            val ofpId = data?.readCreateEffectId() ?: ""
            val id = data?.readEffectIds() ?: ""
            val time = data?.readCreateTimeMs()?.toString() ?: ""
            val cost = data?.readCreateCost()?.toString() ?: ""

            // Insertion order keeps the fixed keys first. An apm key with the same name overwrites
            // the value but keeps the original position.
            val info = LinkedHashMap<String, String?>()

            info[APMKeyMapping.KEY_ID] = ofpId
            info[APMKeyMapping.KEY_ALL_ID] = id
            info[APMKeyMapping.KEY_TIME] = time
            info[APMKeyMapping.KEY_COST] = cost
            info[APMKeyMapping.KEY_PV_TIME] = commonService.cameraService.previewTime().toString()

            data?.readApmInfo()?.forEach { (k, v) ->
                info[k] = v
            }
            // OFP apm values are converted to strings and are added after readApmInfo, so they win
            // on a duplicate key.
            data?.readOfpApmInfo()?.forEach { (k, v) ->
                info[k] = v.toString()
            }

            reportHostPerf(hostName, isWarn, info)

            val ofpHiidoInfo = mutableListOf<Map<String, String>>()
            // Each OFP entry is merged with the shared hiido info, and hiido values win on
            // conflicts. Null OFP info sends an empty list.
            data?.readOfpHiidoInfo()?.forEach {
                // ofp算法上报信息附加特效造成的KV
                val ofp = HashMap<String, String>().apply {
                    putAll(it)
                    putAll(data.readHiidoInfo() ?: mapOf())
                }

                ofpHiidoInfo.add(ofp)
            }

            reporter.report(ofpHiidoInfo)

        }
    }
}

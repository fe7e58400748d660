/*
 * Reports camera fill-light, focus/exposure and zoom interactions as statistics events through the
 * provider held by the component context's common service. Each public method logs the call,
 * builds a parameter map and sends it as one reportEvent with a fixed event id and code. Several
 * methods share buildBaseParams, which reads the current live repository at call time, so the same
 * call can send live_ste 1 or 2 depending on whether a live room exists.
 */
package tv.athena.live.beauty.component.focus.statistics

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.common.statisticsReportProvider
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.ui.statistics.urlEncodeOrNone
import tv.athena.live.beauty.utils.LogWrapper

open class CameraFillingLightStatistics(
    private val beautyContext: BeautyComponentContext
) {

    companion object {
        const val TAG = "CameraFillingLightStatistics"
    }

    /**
     * live_ste：存在直播间时为2，否则为1
     */
    private fun buildBaseParams(): MutableMap<String, String> {
        val liveScene = if (beautyContext.currentLiveRepository() == null) "1" else "2"
        return mutableMapOf("live_ste" to liveScene)
    }

    /**
     * The provider is looked up again on every report, so it always matches what the common
     * service holds at that moment.
     */
    private fun getStatisticsReportProvider(): IStatisticsReportProvider {
        return beautyContext.commonService.statisticsReportProvider
    }

    fun reportClickLightEntry(isActive: Boolean) {
        LogWrapper.info("[statistics-report]", "[clickLightEntry] isActive:$isActive")
        // light_check_entry_ste is "1" when the entry is active and "0" otherwise; the entry
        // exposure report uses the same encoding.
        getStatisticsReportProvider().reportEvent(
            "bty50001",
            "0020",
            mutableMapOf("light_check_entry_ste" to if (isActive) "1" else "0")
        )
    }

    fun reportFillingLightDialogClick() {
        LogWrapper.info("[statistics-report]", "[fillingLightDialogClick]")
        getStatisticsReportProvider().reportEvent(
            "bty50001",
            "0023",
            buildBaseParams()
        )
    }

    fun reportFillingLightDialogExposure() {
        LogWrapper.info("[statistics-report]", "[fillingLightDialogExposure]")
        getStatisticsReportProvider().reportEvent(
            "bty50001",
            "0022",
            mutableMapOf("pup_name" to "补光升级弹窗".urlEncodeOrNone())
        )
    }

    fun reportLightEntryExposure(isActive: Boolean) {
        LogWrapper.info("[statistics-report]", "[lightEntryExposure] isActive:$isActive")
        getStatisticsReportProvider().reportEvent(
            "bty50001",
            "0021",
            mutableMapOf("light_check_entry_ste" to if (isActive) "1" else "0")
        )
    }

    fun reportSingleClickExposure(adjType: FocusAdjType) {
        LogWrapper.info("[statistics-report]", "[singleClickExposure] adjType:${adjType.describe()}")
        getStatisticsReportProvider().reportEvent(
            "bty50009",
            "0003",
            buildBaseParams().also {
                // The adjust type's code is added next to live_ste, e.g. LockType in a live room
                // gives {live_ste=2, adj_light_type=2}.
                it["adj_light_type"] = adjType.type
            }
        )
    }

    fun reportManualExposure(adjType: FocusAdjType) {
        LogWrapper.info("[statistics-report]", "[manualExposure] adjType:${adjType.describe()}")
        getStatisticsReportProvider().reportEvent(
            "bty50009",
            "0002",
            buildBaseParams().also {
                it["adj_light_type"] = adjType.type
            }
        )
    }

    fun reportCameraZoomGearClick(zoomFactor: Float) {
        LogWrapper.info(TAG, "reportCameraZoomGearClick: zoomFactor=$zoomFactor")
        // trgr_scene_type carries the whole base map as text, e.g. "{live_ste=2}". zoom_mult is
        // formatted to one decimal in the default locale, so 1.5f gives "1.5" and 2f gives "2.0".
        val baseParams = buildBaseParams()
        getStatisticsReportProvider().reportEvent(
            "60132415",
            "n2212",
            mapOf(
                "trgr_scene_type" to baseParams.toString(),
                "zoom_mult" to String.format("%.1f", zoomFactor)
            )
        )
    }

    /**
     * trgr_gest：放大为1，缩小为2
     */
    fun reportCameraZoomScaleGestureStop(isZoomBig: Boolean, zoomFactor: Float) {
        LogWrapper.info(TAG, "reportCameraZoomScaleGestureStop: isZoomBig=$isZoomBig, zoomFactor=$zoomFactor")
        // The gesture direction is sent as text, "1" for zoom in and "2" for zoom out. Scene and
        // zoom are encoded as in the gear-click report.
        val baseParams = buildBaseParams()
        getStatisticsReportProvider().reportEvent(
            "60132413",
            "n2212",
            mapOf(
                "trgr_scene_type" to baseParams.toString(),
                "trgr_gest" to (if (isZoomBig) 1 else 2).toString(),
                "zoom_mult" to String.format("%.1f", zoomFactor)
            )
        )
    }

    fun reportSingleClickExposureDefault() {
        LogWrapper.info("[statistics-report]", "[singleClickExposure]")
        // Sends only the base parameters, e.g. {live_ste=1} outside a live room.
        getStatisticsReportProvider().reportEvent(
            "bty50009",
            "0001",
            buildBaseParams()
        )
    }
}

/*
 * Sends camera fill-light and focus/exposure events through the statistics provider taken from the
 * component context, fetching the provider again on each call. Fill-light events go to one event
 * group and focus/exposure events to another. Dialog clicks and all focus events carry the
 * live_ste flag from baseParams, entry events carry only the entry state, and the dialog exposure
 * carries only a URL-encoded popup name.
 */
package tv.athena.live.beauty.ui.statistics

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.api.IStatisticsReportProvider
import tv.athena.live.beauty.utils.LogWrapper

class CameraFillingLightStatistics(private val context: BeautyComponentContext) {

    /**
     * Builds a fresh map on each call, so callers can add keys without affecting other reports.
     * live_ste is "2" when the context has a current live repository and "1" otherwise.
     */
    private fun baseParams(): MutableMap<String, String> {
        val params = mutableMapOf<String, String>()
        val liveSte = if (context.currentLiveRepository() != null) "2" else "1"
        params["live_ste"] = liveSte
        return params
    }

    private fun reportProvider(): IStatisticsReportProvider {
        return context.commonService.getStatisticsReportProvider()
    }

    /**
     * 补光入口点击上报
     *  @param isActive 是否是入口在激活状态
     */
    fun reportLightEntryClick(isActive: Boolean) {
        LogWrapper.info("[statistics-report]", "[clickLightEntry] isActive:${isActive}")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC,
            CODE_TO_CLICK_LIGHT_ENTRY,
            mutableMapOf<String, String>().apply {
                // light_check_entry_ste is "1" for an active entry and "0" otherwise; the entry
                // exposure report uses the same rule.
                put("light_check_entry_ste", if (isActive) "1" else "0")
            }
        )
    }

    /**
     * 补光板报点击上报
     */
    fun reportFillingLightDialogClick() {
        LogWrapper.info("[statistics-report]", "[fillingLightDialogClick]")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC,
            CODE_TO_LIGHT_DIALOG_CLICK,
            baseParams()
        )
    }

    /**
     * 补光板报曝光上报
     */
    fun reportFillingLightDialogExposure() {
        LogWrapper.info("[statistics-report]", "[fillingLightDialogExposure]")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC,
            CODE_TO_LIGHT_DIALOG_EXPOSURE,
            mutableMapOf<String, String>().apply {
                // urlEncodeOrNone percent-encodes the fixed popup name; it would only yield "none"
                // for an empty string.
                put("pup_name", "补光升级弹窗".urlEncodeOrNone())
            }
        )
    }

    /**
     * 补光入口曝光上报
     * @param isActive 是否是入口在激活状态
     */
    fun reportLightEntryExposure(isActive: Boolean) {
        LogWrapper.info("[statistics-report]", "[lightEntryExposure] isActive:${isActive}")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC,
            CODE_TO_LIGHT_ENTRY_EXPOSURE,
            mutableMapOf<String, String>().apply {
                put("light_check_entry_ste", if (isActive) "1" else "0")
            }
        )
    }

    /**
     * 单击曝光上报信息
     */
    fun reportSingleClickExposure(adjType: FocusAdjType) {
        LogWrapper.info("[statistics-report]", "[singleClickExposure] adjType:${adjType.describe()}")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC_CUS,
            CODE_TO_FOCUS_TIP_EXPOSURE,
            baseParams().apply {
                // adj_light_type is the fixed string of the FocusAdjType object, for example "2"
                // for LockType; the manual-exposure report adds it the same way.
                put("adj_light_type", adjType.type)
            })
    }

    /**
     * 手动调节曝光上报信息
     */
    fun reportManualExposure(adjType: FocusAdjType) {
        LogWrapper.info("[statistics-report]", "[manualExposure] adjType:${adjType.describe()}")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC_CUS,
            CODE_TO_ADJUST_EXPOSURE,
            baseParams().apply {
                put("adj_light_type", adjType.type)
            })
    }

    /**
     * 单击页面上报
     */
    fun reportSingleClick() {
        LogWrapper.info("[statistics-report]", "[singleClickExposure]")
        reportProvider().reportEvent(
            GROUP_LIVE_CAMERA_FUNC_CUS,
            CODE_TO_FOCUS_TOUCH,
            baseParams(),
        )
    }


    /**
     * Group ids select the event group and four-digit codes select the event within it: "0001" to
     * "0003" sit under the focus group, and "0020" to "0023" sit under the fill-light group.
     */
    companion object {
        //相机聚焦调节
        private const val GROUP_LIVE_CAMERA_FUNC_CUS = "bty50009"
        //补光
        private const val GROUP_LIVE_CAMERA_FUNC = "bty50001"
        //曝光调节提示曝光
        private const val CODE_TO_FOCUS_TIP_EXPOSURE = "0003"

        //调节曝光
        private const val CODE_TO_ADJUST_EXPOSURE = "0002"

        //聚焦页面单击
        private const val CODE_TO_FOCUS_TOUCH = "0001"

        //补光入口点击
        private const val CODE_TO_CLICK_LIGHT_ENTRY = "0020"

        //补光入口曝光
        private const val CODE_TO_LIGHT_ENTRY_EXPOSURE = "0021"

        //补光板报曝光
        private const val CODE_TO_LIGHT_DIALOG_EXPOSURE = "0022"

        //补光板报点击
        private const val CODE_TO_LIGHT_DIALOG_CLICK = "0023"
    }

}

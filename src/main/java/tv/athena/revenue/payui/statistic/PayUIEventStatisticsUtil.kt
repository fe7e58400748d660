package tv.athena.revenue.payui.statistic

import tv.athena.revenue.payui.YYPayUIKit

object PayUIEventStatisticsUtil {
    /** Reports a UI event of the pair's kit through the app's statistics channel of its revenue config. */
    @JvmStatic
    fun reportEvent(appId: Int, userChannel: Int, event: String) {
        val revenueConfig = YYPayUIKit.getUIKit(appId, userChannel)?.payUIKitConfig?.revenueConfig ?: return
        revenueConfig.hiidoProxyApi?.reportTimesEvent(
            revenueConfig.uid, event, "", mapOf("appid" to "$appId", "usedChannel" to "$userChannel")
        )
    }
}

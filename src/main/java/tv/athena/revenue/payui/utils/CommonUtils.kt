package tv.athena.revenue.payui.utils

import com.yy.mobile.framework.revenuesdk.payapi.IAppPayService
import tv.athena.revenue.RevenueManager

object CommonUtils {
    /** The map as a JSON object, null for no map. */
    @JvmStatic
    fun mapToString(map: Map<String, String>?): String? = map?.let { GsonUtil.toJson(it) }

    /** The revenue SDK's pay service of the pair, null when no kit registered it. */
    @JvmStatic
    fun getPayService(appId: Int, userChannel: Int): IAppPayService? =
        RevenueManager.instance().getYYPayMiddleService(appId, userChannel)

    @JvmStatic
    fun getAppPayService(appId: Int, userChannel: Int): IAppPayService? =
        RevenueManager.instance().getRevenue(appId, userChannel)?.appPayService
}

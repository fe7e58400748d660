package tv.athena.revenue.payui.utils

import android.app.Activity
import tv.athena.revenue.RevenueManager

object PaySupportUtil {
    /** Whether this device can pay through the page's channel (the revenue SDK's check of its pay type). */
    @JvmStatic
    fun isSupportPay(activity: Activity, appId: Int, userChannel: Int, payChannel: String?, payMethod: String?): Boolean {
        val payWay = PayWayInfoUtils.pickPayWay(payChannel, payMethod) ?: return false
        val service = RevenueManager.instance().getRevenue(appId, userChannel)?.appPayService ?: return false
        return service.isSupported(activity, payWay.payType)
    }
}

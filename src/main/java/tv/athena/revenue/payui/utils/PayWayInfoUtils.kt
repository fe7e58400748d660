package tv.athena.revenue.payui.utils

import com.yy.mobile.framework.revenuesdk.payapi.PayType
import tv.athena.revenue.payui.model.PayWay

object PayWayInfoUtils {
    /** A page's pay channel names, as the revenue SDK's pay types. */
    private val CHANNELS = mapOf("alipay" to PayType.ALI_PAY, "wechat" to PayType.WECHAT_PAY)

    /** The pay way of a page's channel and method, null for a channel the kit does not pay through. */
    @JvmStatic
    fun pickPayWay(payChannel: String?, payMethod: String?): PayWay? =
        CHANNELS[payChannel?.lowercase()]?.let { PayWay(it, payMethod) }
}

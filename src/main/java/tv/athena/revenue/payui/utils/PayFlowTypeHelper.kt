package tv.athena.revenue.payui.utils

import tv.athena.revenue.api.pay.params.PayFlowType

object PayFlowTypeHelper {
    /** The flow type the revenue SDK names by its number (ordinal), null for an unknown one. */
    @JvmStatic
    fun getPayFlowType(type: Int): PayFlowType? = PayFlowType.values().getOrNull(type)
}

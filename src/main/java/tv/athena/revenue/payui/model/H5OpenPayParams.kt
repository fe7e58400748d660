package tv.athena.revenue.payui.model

import tv.athena.revenue.api.pay.params.PayFlowType

/**
 * A pay handed in from a web page: the pay way (null lets the user choose), the amount and the flow it runs in.
 */
class H5OpenPayParams {
    var payWay: PayWay? = null
    var amount: Int = 0
    var flowType: PayFlowType? = null

    override fun toString() = "H5OpenPayParams(payWay=$payWay, amount=$amount, flowType=$flowType)"
}

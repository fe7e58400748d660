package tv.athena.revenue.payui.controller.impl.webpay

/**
 * The fields of a pay's reqExpand JSON that its result hands back to the page.
 */
data class ChargeExpandParam(
    val clientInfo: String? = null,
    val byPassMsg: String? = null,
    val chargeType: String? = null,
    val chargeChannel: String? = null
)

/*
 * Status payload with web context, status, message and order id fields.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayStatusJsonBean(
    val webContext: String?,
    val status: Int?,
    val message: String?,
    val orderId: String?,
)

/*
 * Payload pairing a web context with a view event name.
 */
package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayViewEventJsonBean(
    val webContext: String?,
    val event: String?,
)

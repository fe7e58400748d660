package tv.athena.revenue.payui.controller.impl.webpay

/**
 * Hears that the user closed the pay view of a web pay (its trace id).
 */
interface IWebPayCancelHandler {
    fun onDialogCancel(traceId: String)
}

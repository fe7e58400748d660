package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean

/**
 * Hears that the pay of a web request (reqCtx) failed.
 */
internal interface PayFailCallback {
    fun onPayFailed(reqCtx: String?, code: Int, failReason: String?, payCallBackBean: PayCallBackBean?)
}

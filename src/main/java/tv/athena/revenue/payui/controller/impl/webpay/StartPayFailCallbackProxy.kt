package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PurchaseStatus
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage

/**
 * The revenue SDK's callback of a web request's pay: a failure goes to the handler under the request's reqCtx. A
 * success is not handed on here: the server's charge message carries it.
 */
internal class StartPayFailCallbackProxy(
    private val reqCtx: String,
    private val failCallback: PayFailCallback
) : IPayCallback<CurrencyChargeMessage> {

    override fun onSuccess(result: CurrencyChargeMessage?, payCallBackBean: PayCallBackBean?) {
        RLog.info(TAG, "onSuccess: reqCtx=$reqCtx, result=$result")
    }

    override fun onFail(code: Int, failReason: String?, payCallBackBean: PayCallBackBean?) {
        failCallback.onPayFailed(reqCtx, code, failReason, payCallBackBean)
    }

    override fun onPayStart() {
        RLog.info(TAG, "onPayStart: reqCtx=$reqCtx")
    }

    override fun onPayStatus(status: PurchaseStatus?, payCallBackBean: PayCallBackBean?) {
        RLog.info(TAG, "onPayStatus: reqCtx=$reqCtx, status=$status")
    }

    companion object {
        const val TAG = "StartPayFailCallbackProxy"
    }
}

/*
 * Plugs Alipay into the revenue SDK's pay-method contract. requestPay hands native orders to
 * RevenueAlipayService.sendPay, while payInterceptorWithUrl lets the Alipay SDK take over an H5
 * pay URL and reports its result through the same callback type. Both paths check the activity
 * first and call onFail on the callback, if any, when it is null. No state is kept beyond the log
 * tag.
 */
package com.yy.mobile.framework.revenue.alipay

import android.app.Activity

import androidx.annotation.Keep

import com.alipay.sdk.app.H5PayCallback
import com.alipay.sdk.app.PayTask
import com.alipay.sdk.util.H5PayResultModel
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.payservice.DefaultPayMethod

@Keep
class RevenueAlipayImpl : DefaultPayMethod() {

    private var TAG = "RevenueAlipayImpl"

    /**
     * Reports support for any activity, even null; a null activity is instead rejected inside
     * requestPay.
     */
    override fun isSupported(act: Activity?): Boolean {
        return true
    }

    override fun requestPay(
        act: Activity?,
        uid: Long,
        productId: String?,
        payload: String?,
        internalOrder: Boolean,
        callback: IPayCallback<PurchaseInfo>?,
    ) {
        // A null activity cannot start PayTask, so the request fails here with -1014 instead of
        // reaching the service. Only uid, activity, payload and callback travel on to sendPay.
        if (act == null) {
            RLog.warn(TAG, "pay failed params activity null")
            callback?.onFail(-1014, "调起支付失败", null)
            return
        }
        RevenueAlipayService.sendPay(uid, act, payload, callback)
    }

    override fun payInterceptorWithUrl(act: Activity?, url: String?, callback: IPayCallback<PurchaseInfo>?): Boolean {
        if (act == null) {
            RLog.warn(TAG, "payInterceptorWithUrl failed params activity null")
            callback?.onFail(-1, "error params activity null", null)
            return false
        }
        // Returns whatever PayTask reports about intercepting the URL, while the pay result
        // arrives later through the H5PayCallback. Only code "9000" counts as success. Any other
        // code becomes the fail code when numeric, so "6001" gives 6001, and a non-numeric code
        // gives -1.
        return PayTask(act).payInterceptorWithUrl(url, true, object : H5PayCallback {
            override fun onPayResult(result: H5PayResultModel?) {
                if (result == null) {
                    RLog.warn(TAG, "payInterceptorWithUrl onPayResult result null")
                    callback?.onFail(-2, "error result null", null)
                } else {
                    val bean = PayCallBackBean()
                    bean.purchaseData = result.a
                    when (result.resultCode) {
                        "9000" -> {
                            callback?.onSuccess(PurchaseInfo("", ""), bean)
                        }
                        else -> {
                            val parsedInt = result.resultCode.toIntOrNull() ?: -1
                            callback?.onFail(parsedInt, "其他错误码:${result.resultCode}", bean)
                            RLog.warn(TAG, "payInterceptorWithUrl onPayResult 其它支付错误 parsedInt:$parsedInt")
                        }
                    }
                }
            }
        })
    }
}

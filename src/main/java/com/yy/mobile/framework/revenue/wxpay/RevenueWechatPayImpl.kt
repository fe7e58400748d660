/*
 * Forwards a WeChat payment request to RevenueWechatPayService, and forwards the SDK's later
 * WeChat result back to that same service. requestPay must run first. Its payload starts the
 * service's pending request, and onWxPayResult then completes that request. If no request is
 * pending, the result has no effect.
 */
package com.yy.mobile.framework.revenue.wxpay

import android.app.Activity

import androidx.annotation.Keep

import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.baseapi.utils.PackageInstallUtil
import com.yy.mobile.framework.revenuesdk.payapi.IPayCallback
import com.yy.mobile.framework.revenuesdk.payapi.bean.PurchaseInfo
import com.yy.mobile.framework.revenuesdk.payapi.payservice.DefaultPayMethod

@Keep
class RevenueWechatPayImpl : DefaultPayMethod() {

    /**
     * One service per instance holds the pending result callback. A result passed to onWxPayResult
     * only reaches a request started through this same instance.
     */
    private val wxPayService = RevenueWechatPayService()

    private var TAG = "RevenueWechatPayImpl"

    private fun wxPayInterval(
        uid: Long,
        act: Activity?,
        payUrl: String?,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        if (act == null) {
            callback?.onFail(-1, "param activity is null", null)
            return
        }
        wxPayService.sendPay(uid, act, payUrl, callback)
    }

    /**
     * 微信支付判断是否安装
     *
     * @param act [Activity]
     * @return [Boolean]
     */
    override fun isSupported(act: Activity?): Boolean {
        return PackageInstallUtil.isWechatInstalled(act)
    }

    /**
     * SDK 处理 微信支付结果
     *
     * @param code [Int]
     * @param msg [String] 拓展信息
     */
    override fun onWxPayResult(code: Int, msg: String?) {
        // The service hands the code to the callback set during sendPay, which settles that
        // request. It then clears the callback, so a repeated result is dropped.
        wxPayService.notifyPayResult(code, msg)
    }

    override fun requestPay(
        act: Activity?,
        uid: Long,
        productId: String?,
        payload: String?,
        internalOrder: Boolean,
        callback: IPayCallback<PurchaseInfo>?
    ) {
        if (act == null) {
            RLog.warn(TAG, "pay failed params activity null")
            callback?.onFail(-1016, "调起支付失败", null)
            return
        }

        // The payload is passed as the payUrl. The service parses it as a JSON object holding the
        // WeChat order fields.
        wxPayInterval(uid, act, payload, callback)
    }
}

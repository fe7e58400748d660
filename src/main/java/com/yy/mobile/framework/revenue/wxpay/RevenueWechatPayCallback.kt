package com.yy.mobile.framework.revenue.wxpay

/**
 * Called at most once per registration, because the service drops it after delivery.
 */
interface RevenueWechatPayCallback {
    /**
     * 微信支付结果返回
     *
     * @param code [Int]
     * @param msg [String]
     */
    fun onPayResult(code: Int, msg: String?)
}

package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.payapi.IWebPayCallback

/**
 * 充值支付web页面等待回调通知
 */
data class WebPayCallbackHolder(
    val reqTraceId: String,
    val isNovelCharge: Boolean? = false,
    val callback: IWebPayCallback
)

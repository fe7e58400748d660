package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

/**
 *  function :  对是否支持支付参数做一层映射
 *  @param payChannel 支付渠道
 *  @param payMethod  支付方式
 *  @param callbackMethod 回调方法
 */
@Keep
data class IsSupportPayParam(val payChannel: String?, val payMethod: String?, val callbackMethod: String?)

package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

/**
 *  function :  通用的参数回调模型
 *  @param callbackMethod 回调方法
 */
@Keep
data class CallbackMethod(val callbackMethod: String?)

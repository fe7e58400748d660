package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

/**
 *  function :  对返回参数做一层映射
 *  @param isHook 是否拦截网页返回事件
 *  @param callbackMethod 拦截返回事件时执行的js方法
 */
@Keep
data class BackEventDelegateParams(val isHook: Int?, val callbackMethod: String?)

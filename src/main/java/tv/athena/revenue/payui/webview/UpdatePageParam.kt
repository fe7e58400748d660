package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

/**
 *  function :  更新页面尺寸的参数模型
 *  @param width 网页宽度
 *  @param height 网页高度
 */
@Keep
data class UpdatePageParam(val width: Float?, val height: Float?)

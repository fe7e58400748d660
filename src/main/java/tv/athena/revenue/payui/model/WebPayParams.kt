package tv.athena.revenue.payui.model

import androidx.annotation.Keep
import tv.athena.revenue.payui.view.AbsViewEventHandler

/**
 * 支付参数，支持高级参数配置，以及事件通知
 */
@Keep
data class WebPayParams(
    val paramJson: String?,
    val viewEventListener: AbsViewEventHandler? = null

)

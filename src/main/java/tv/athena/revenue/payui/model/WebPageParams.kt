package tv.athena.revenue.payui.model

import androidx.annotation.Keep
import tv.athena.revenue.payui.view.AbsViewEventHandler

/**
 * 打开自定义 webPage 参数，支持高级参数配置，以及事件通知
 */
@Keep
data class WebPageParams(
    val paramJson: String?,
    val viewEventListener: AbsViewEventHandler? = null
)

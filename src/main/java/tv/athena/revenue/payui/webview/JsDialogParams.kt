package tv.athena.revenue.payui.webview

import androidx.annotation.Keep

/**
 * 弹窗参数
 */
@Keep
data class JsDialogParams(
    val title: String?,
    val message: String?,
    val negativeText: String?,
    val negativeCallbackMethod: String?,
    val positiveText: String?,
    val positiveCallbackMethod: String?,
    val titleColor: String?,
    val messageColor: String?,
    val backgroundColor: String?,
    var backgroundStartColor: String?,
    var backgroundEndColor: String?,
    var buttonStyle: Int? = 1
)

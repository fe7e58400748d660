package tv.athena.revenue.payui.controller.impl.webpay

import androidx.annotation.Keep

@Keep
data class WebPayResultJsonBean(
    val webContext: String? = null,
    val status: Int? = null,
    val code: Int? = null,
    val msg: String? = null,
    val orderId: String? = null,
    val clientInfo: String? = null,
    val yyBussinessPenetrateMsg: String? = null,
    val serverExtend: String? = null,
    val appOrderId: String? = null,
    val data: String? = null,
    @Deprecated("又是历史问题，两端字段定义不一，以后改成用status，但要继续保留state字段有值")
    private var state: Int? = null,
    @Deprecated("使用clientInfo")
    val expand: String? = null,
    @Deprecated("用appOrderId")
    private var externOrderId: String? = null,
    val chargeType: String? = null,
    val chargeChannel: String? = null,
) {
    /** A failed request: its result code is the status, its error code and message the code and msg. */
    constructor(seq: String?, resultCode: Int, errorCode: Int, errorMsg: String?) :
        this(webContext = seq, status = resultCode, code = errorCode, msg = errorMsg)

    init {
        // 旧字段始终与新字段取值一致：state 同 status，externOrderId 同 appOrderId
        state = status
        externOrderId = appOrderId
    }
}

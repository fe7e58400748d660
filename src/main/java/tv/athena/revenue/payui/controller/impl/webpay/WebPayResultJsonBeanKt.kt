/*
 * Builds web pay result beans and their JSON strings from a CurrencyChargeMessage, a bare result
 * code, or a page close. fromChargeMessage and buildJsPayResultJson both pass the message's
 * reqExpand through parseChargeExpand to pull out the clientInfo and yyBussinessPenetrateMsg
 * sub-objects as JSON strings. They also copy traceid, order ids and the server expand into the
 * bean. Each JSON builder returns an empty string when GsonUtil.toJson gives null.
 */
@file:JvmName("WebPayResultJsonBeanKt")

package tv.athena.revenue.payui.controller.impl.webpay

import com.google.gson.JsonObject
import com.yy.mobile.framework.revenuesdk.baseapi.log.RLog
import com.yy.mobile.framework.revenuesdk.payapi.bean.CurrencyChargeMessage
import tv.athena.revenue.payui.utils.CommonUtils
import tv.athena.revenue.payui.utils.GsonUtil

/**
 * 由 [CurrencyChargeMessage] 构造支付结果 JSON 所需 bean。
 */
fun fromChargeMessage(message: CurrencyChargeMessage): WebPayResultJsonBean {
    val status = message.status
    val expand = message.expand
    // An unparsable reqExpand falls back to a default ChargeExpandParam, so a malformed message
    // still yields a bean.
    val reqExpandParam = parseChargeExpand(message.reqExpand)
    RLog.info("SimplePayFailCallbackProxy", "innerChargeResult: serverExtend=$expand, reqExpandParam=$reqExpandParam, message=$message")
    // Here the code is fixed at 0 and the status is copied from the message. The appClientExpand
    // map is flattened into the deprecated expand field. The bean's init then mirrors status into
    // state and appOrderId into externOrderId.
    return WebPayResultJsonBean(
        webContext = message.traceid,
        status = status,
        code = 0,
        msg = message.message,
        orderId = message.orderId,
        clientInfo = reqExpandParam.clientInfo,
        yyBussinessPenetrateMsg = reqExpandParam.byPassMsg,
        serverExtend = expand,
        appOrderId = message.appOrderId,
        expand = CommonUtils.mapToString(message.appClientExpand),
    )
}

/**
 * JS 支付结果事件 JSON。
 */
fun buildJsPayResultJson(
    isSuc: Boolean,
    code: Int?,
    msg: String?,
    message: CurrencyChargeMessage?,
): String {
    val serverExtend = message?.expand
    // A null message passes null here, which gives the default ChargeExpandParam.
    val reqExpandParam = parseChargeExpand(message?.reqExpand)
    RLog.info("SimplePayFailCallbackProxy", "innerJsPayResult: serverExtend=$serverExtend, reqExpandParam=$reqExpandParam, message=$message")
    // Status is traced as follows: isSuc with a message of status 2 gives 2, isSuc without a
    // message gives 1, and any failure gives -1 even when a message is present.
    return GsonUtil.toJson(
        WebPayResultJsonBean(
            webContext = message?.traceid,
            status = if (isSuc) (if (message != null) message.status else 1) else -1,
            code = code,
            msg = msg,
            orderId = message?.orderId,
            clientInfo = reqExpandParam.clientInfo,
            yyBussinessPenetrateMsg = reqExpandParam.byPassMsg,
            serverExtend = serverExtend,
            appOrderId = message?.appOrderId,
            expand = CommonUtils.mapToString(message?.appClientExpand),
        ),
    ) ?: ""
}

/**
 * 构造仅含极简字段的 JS 结果 JSON。
 */
fun errorResultJson(code: Int?): String =
    GsonUtil.toJson(
        WebPayResultJsonBean(
            webContext = "",
            status = code,
            code = code,
            msg = "",
        ),
    ) ?: ""

/** 从 reqExpand JSON 中解析后的字段（供 fromChargeMessage / buildJsPayResultJson 使用）。 */
fun parseChargeExpand(reqExpand: String?): ChargeExpandParam {
    // When no JsonObject comes back, the else branch returns a default ChargeExpandParam.
    val jsonObj = GsonUtil.fromJsonSafe(reqExpand, JsonObject::class.java)
    return if (jsonObj != null) {
        // Each key is read as a nested object and re-serialized to a string; a missing key leaves
        // that field null through ?.let.
        ChargeExpandParam(
            clientInfo = jsonObj.getAsJsonObject(CLIENT_INFO)?.let { GsonUtil.toJson(it) },
            byPassMsg = jsonObj.getAsJsonObject(BY_PASS_MSG)?.let { GsonUtil.toJson(it) },
        )
    } else {
        ChargeExpandParam()
    }
}

/** reqExpand 中的字段名。 */
private const val CLIENT_INFO = "clientInfo"

/** reqExpand 中的字段名。 */
private const val BY_PASS_MSG = "yyBussinessPenetrateMsg"

/**
 * 关闭页面时的支付结果（status=-1, code=6666）。
 */
fun closePageResult(traceId: String): WebPayResultJsonBean =
    WebPayResultJsonBean(
        webContext = traceId,
        status = -1,
        code = 6666,
        msg = "关闭页面",
    )

@file:JvmName("WebPayStatusJsonBeanKt")

package tv.athena.revenue.payui.controller.impl.webpay

import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import tv.athena.revenue.payui.utils.GsonUtil

/**
 * 由 [PayCallBackBean] 与 status/msg 构造状态 json。
 */
fun buildStatusJson(
    status: Int?,
    msg: String?,
    payCallBackBean: PayCallBackBean?,
): String =
    GsonUtil.toJson(
        WebPayStatusJsonBean(
            webContext = "",
            status = status,
            message = msg,
            orderId = payCallBackBean?.orderId,
        ),
    ) ?: ""

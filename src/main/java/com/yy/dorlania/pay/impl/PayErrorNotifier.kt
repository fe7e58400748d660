/*
 * Picks a notifier from the payment error source and asks it whether the error code warrants an
 * alert. If it does, sends a markdown alert with the channel name, code, message, device hdid,
 * logged-in uid and, when known, the order id. Implementations supply only the code filter and the
 * channel label, and each call creates a new notifier.
 */
package com.yy.dorlania.pay.impl

import com.duowan.basesdk.util.RuliuNotifier
import com.yy.mobile.bizmodel.login.LoginUtil
import com.yy.mobile.framework.revenuesdk.baseapi.PayCallBackBean
import com.yy.mobile.framework.revenuesdk.baseapi.PayErrorSource
import com.yy.mobile.util.MiscUtils

interface PayErrorNotifier {

    fun isNotifiable(errorCode: Int): Boolean

    fun getChannelName(): String

    companion object {

        fun notifyPayError(
            errorCode: Int,
            errorMsg: String?,
            errorSource: PayErrorSource?,
            payCallBackBean: PayCallBackBean?
        ) {
            // Any other source, including null, maps to no notifier, so nothing is sent.
            val notifier = when (errorSource) {
                PayErrorSource.ZhiFuBao -> AliPayErrorNotifier()
                PayErrorSource.WeiXin -> WeChatNotifier()
                PayErrorSource.Other -> OtherNotifier()
                else -> null
            }

            if (notifier != null && notifier.isNotifiable(errorCode)) {
                val content = StringBuilder().apply {
                    append("错误类型: ${notifier.getChannelName()}\n")
                    append("错误码: $errorCode\n")
                    append("错误信息: $errorMsg\n")
                    append("hdid: ${MiscUtils.getHdid()}\n")
                    append("用户UID: ${LoginUtil.getLoggedUid()}\n")
                    // The order line is added only when both the bean and its orderId are
                    // non-null.
                    if (payCallBackBean?.orderId != null) {
                        append("订单号: ${payCallBackBean.orderId}\n")
                    }
                }.toString()
                RuliuNotifier.sendMarkdown("支付服务异常告警", content)
            }
        }
    }
}

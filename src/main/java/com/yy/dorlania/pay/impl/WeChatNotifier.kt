/*
 * Flags only WeChat error codes -1, -3, -4, -5 and -6 for alerting.
 */
package com.yy.dorlania.pay.impl

class WeChatNotifier : PayErrorNotifier {
    override fun isNotifiable(errorCode: Int): Boolean {
        return errorCode in listOf(-1, -3, -4, -5, -6)
    }

    override fun getChannelName(): String {
        return "微信支付"
    }
}

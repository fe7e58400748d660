/*
 * Decides which payment error codes get reported: every code is notifiable except the six listed.
 */
package com.yy.dorlania.pay.impl

class AliPayErrorNotifier : PayErrorNotifier {

    override fun isNotifiable(errorCode: Int): Boolean {
        val columns = listOf(8000, 5000, 6001, 6002, 6004, -6001)
        return !columns.contains(errorCode)
    }

    override fun getChannelName(): String = "支付宝支付"
}

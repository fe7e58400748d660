/*
 * Reports only the four listed error codes; every other code is not notifiable.
 */
package com.yy.dorlania.pay.impl

class OtherNotifier : PayErrorNotifier {

    override fun isNotifiable(errorCode: Int): Boolean {
        return listOf(-1, -5, -400, -500).contains(errorCode)
    }

    override fun getChannelName(): String = "其他"
}

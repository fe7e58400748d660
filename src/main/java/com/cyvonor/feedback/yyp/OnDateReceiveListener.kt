package com.cyvonor.feedback.yyp

/**
 * Receives the data of one subscribed service (app id) from FeedBackProtocolProcessor.
 */
interface OnDateReceiveListener {
    fun getServiceAppId(): Int

    fun onDateReceive(serviceAppId: Int, data: ByteArray?)
}

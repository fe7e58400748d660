/*
 * Pairs each push environment with its app id, registration and auth tickets, and the env code
 * that initPush passes as test mode.
 */
package com.dorlania.push

import com.yy.mobile.baseapi.AppId

enum class PushKey(
    val appId: Int,
    val pushRegUniTicket: String,
    val pushAuthUniTicket: String,
    val env: Int
) {
    RELEASE(AppId.getAppName().toInt(), "YOUR_RELEASE_PUSH_REG_UNI_TICKET",
        "YOUR_RELEASE_PUSH_AUTH_UNI_TICKET", 0),
    DEBUG(AppId.getSignature().toInt(), "YOUR_DEBUG_PUSH_REG_UNI_TICKET",
        "YOUR_DEBUG_PUSH_AUTH_UNI_TICKET", 2)
}

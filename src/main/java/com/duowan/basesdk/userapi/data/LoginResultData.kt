/*
 * Immutable outcome of a login attempt, with user details and the login type used.
 */
package com.duowan.basesdk.userapi.data

import com.duowan.basesdk.userapi.LoginType

data class LoginResultData(
    val success: Boolean,
    val msg: String = "",
    val uid: Long = 0L,
    val isNewUser: Boolean,
    val type: LoginType,
    val avatar: String,
    val nick: String
)

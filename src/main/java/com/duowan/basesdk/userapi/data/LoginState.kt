/*
 * Three login phases; only the success case carries the uid.
 */
package com.duowan.basesdk.userapi.data

sealed class LoginState {
    object NotLoggedIn : LoginState()

    object LoggingIn : LoginState()

    data class LoggingInSuccess(val uid: Long) : LoginState()
}

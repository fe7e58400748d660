/*
 * Holds the result of a login: user id, whether the user is new, and an auto-login flag.
 */
package com.yy.mobile.plugin.main.events

class IAuthClient_onLoginSucceed_EventArgs(
        val uid: Long,
        val isNewUser: Boolean,
        val isAutoLogin: Boolean = false
) {
    /**
     * The text leaves out isAutoLogin, so two events that differ only in that flag print the same.
     */
    override fun toString(): String {
        return "IAuthClient_onLoginSucceed_EventArgs(uid=$uid, isNewUser=$isNewUser)"
    }
}

/*
 * Contract to log out and to ask whether a user is logged in.
 */
package com.duowan.basesdk.dual

interface DualAppLoginManager {
    fun logout()

    fun isLoggedIn(): Boolean
}

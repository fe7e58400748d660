/*
 * Value holder for a uid; equality compares the uid only.
 */
package tv.athena.live.beauty.core.api.bean

data class LoginedUser(val uid: Long)

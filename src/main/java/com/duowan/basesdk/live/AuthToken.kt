/*
 * Immutable pair of an auth token string and its expire value.
 */
package com.duowan.basesdk.live

data class AuthToken(val token: String, val expire: Long)

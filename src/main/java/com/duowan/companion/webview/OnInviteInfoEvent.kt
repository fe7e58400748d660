/*
 * Carries five optional invite identifiers as read-only strings, each defaulting to null.
 */
package com.duowan.companion.webview

class OnInviteInfoEvent constructor(
    val shareUid: String? = null,
    val gid: String? = null,
    val cid: String? = null,
    val topSid: String? = null,
    val ssid: String? = null,
) {
}

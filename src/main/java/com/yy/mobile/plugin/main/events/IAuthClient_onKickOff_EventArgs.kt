/*
 * Carries a kick-off event's numeric code and message text as read-only values.
 */
package com.yy.mobile.plugin.main.events

class IAuthClient_onKickOff_EventArgs(val code: Long, val message: String)

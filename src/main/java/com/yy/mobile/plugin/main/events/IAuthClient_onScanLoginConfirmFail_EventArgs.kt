/*
 * Holds a nullable result string as the only payload of this event.
 */
package com.yy.mobile.plugin.main.events

class IAuthClient_onScanLoginConfirmFail_EventArgs(
        val result: String?
)

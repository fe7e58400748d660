/*
 * Wraps the CoreError from a failed login as the event's only read-only payload.
 */
package com.yy.mobile.plugin.main.events

import com.garvato.core.CoreError

class IAuthClient_onLoginFail_EventArgs(
        val err: CoreError
)

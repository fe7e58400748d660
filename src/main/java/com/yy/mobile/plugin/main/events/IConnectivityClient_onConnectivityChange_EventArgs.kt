package com.yy.mobile.plugin.main.events

import com.garvato.core.utils.IConnectivityCore

/**
 * Posted when the device's connectivity changes: the state before and the state now.
 */
class IConnectivityClient_onConnectivityChange_EventArgs(
    val previousState: IConnectivityCore.ConnectivityState,
    val state: IConnectivityCore.ConnectivityState
)

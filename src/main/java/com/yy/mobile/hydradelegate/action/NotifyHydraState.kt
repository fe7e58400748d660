/*
 * Turns Hydra's callback delegate into a StateFlow. The flow updates only after delegate has been
 * passed to Hydra.addDelegate. Each onStateChanged call with a non-null new state then becomes the
 * flow's value, and the other callbacks only log.
 */
package com.yy.mobile.hydradelegate.action

import com.renvaza.Hydra
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.klog.api.KLog

class NotifyHydraState : INotifyHydraStateApi {
    /**
     * Starts at Unavailable, so collectors get a value before Hydra reports any state.
     */
    private val mutableStateFlow = MutableStateFlow<Hydra.State>(Hydra.State.Unavailable)
    override val stateFlow: StateFlow<Hydra.State>
        get() = mutableStateFlow

    companion object {
        private const val TAG = "NotifyHydraState-Hy"
    }

    /**
     * Shares mutableStateFlow with the enclosing instance, so the delegate and stateFlow must come
     * from the same NotifyHydraState.
     */
    val delegate = object : Hydra.Delegate {
        override fun onConnectionChanged(connectionState: Hydra.ConnectionState?) {
            KLog.info(TAG, "onConnectionChanged $connectionState")

        }

        override fun onKickoff(code: Int, codeInfo: String?) {
            KLog.info(TAG, "[HydraDelegate] [onKickoff] code = $code, codeInfo = $codeInfo")
        }

        override fun onReAuth() {
            KLog.info(TAG, "[HydraDelegate] [onReAuth]")
        }

        override fun onStateChanged(
            state: Hydra.State?,
            currentState: Hydra.State?
        ) {
            KLog.info(TAG, "onStateChange from: $state, to $currentState")
            // A null new state is dropped, so the flow keeps the last non-null state. StateFlow
            // also skips the emission when the new value equals the current one.
            if (currentState != null) {
                mutableStateFlow.value = currentState
            }
        }

        override fun onSyncServerTimestamp(ts: Long) {
            KLog.info(TAG, "[HydraDelegate] [onSyncServerTimestamp] ts = $ts")

        }
    }
}

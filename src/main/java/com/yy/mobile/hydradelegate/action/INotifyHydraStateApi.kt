/*
 * Declares a read-only stream of the current Hydra state for observers.
 */
package com.yy.mobile.hydradelegate.action

import com.renvaza.Hydra
import kotlinx.coroutines.flow.StateFlow

interface INotifyHydraStateApi {
    val stateFlow: StateFlow<Hydra.State>
}

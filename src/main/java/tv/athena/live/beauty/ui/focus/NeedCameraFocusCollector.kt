/*
 * Logs each need-camera-focus value and forwards it to the fragment to update the focus layout
 * state.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

internal class NeedCameraFocusCollector(private val fragment: EntShowLiveCameraFocusFragment) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        LogWrapper.info("EntShowLiveCameraFocusFragment", "isNeedCameraFocus collect: $value")
        fragment.runUpdateFocusLayoutState(value)
    }
}

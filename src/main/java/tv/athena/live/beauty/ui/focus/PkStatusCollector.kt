/*
 * Logs each PK status value and passes it to the fragment to set whether the focus view is shown.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

internal class PkStatusCollector(private val fragment: EntShowLiveCameraFocusFragment) :
    FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        LogWrapper.info("EntShowLiveCameraFocusFragment", "[collect]: isOnPk=$value")
        fragment.runSetFocusShown(value)
    }
}

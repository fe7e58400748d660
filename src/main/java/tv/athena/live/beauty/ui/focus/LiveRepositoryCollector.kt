/*
 * Tracks whether live streaming has started and clears the shared lastLockStatus when a live
 * session ends.
 */
package tv.athena.live.beauty.ui.focus

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.framewrok.EntLiveRepository
import tv.athena.live.beauty.utils.LogWrapper

internal class LiveRepositoryCollector(private val hasStartLive: Ref.BooleanRef) : FlowCollector<EntLiveRepository?> {
    override suspend fun emit(value: EntLiveRepository?) {
        // The reset happens only on the transition from a live repository to null, so repeated
        // nulls do not reset again.
        if (value == null && hasStartLive.element) {
            lastLockStatus = false
        }
        hasStartLive.element = value != null

        LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "collect: liveRepo=$value, hasStartLive=${hasStartLive.element}, mLastLockStatus=$lastLockStatus"
        )
    }
}

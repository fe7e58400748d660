/*
 * Watches lock status changes and, when a lock is released, shows the tip text and schedules it to
 * hide, then records the new status.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

internal class LockStatusCollector(private val fragment: EntShowLiveCameraFocusFragment) : FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        LogWrapper.info(
                "EntShowLiveCameraFocusFragment",
                "collect: lastLockStatus-> lockStatus=${value.toString()}, lastLockStatus=$lastLockStatus $fragment"
        )

        if (lastLockStatus && value == false) {
            // 对焦前是lock状态，对焦后已解除lock，此时需要执行以下操作
            fragment.runShowTipTextOnly()

            fragment.runScheduleHideFocusTip()
        }

        // Null is recorded as unlocked, the same as false.
        lastLockStatus = (value == true)
    }
}

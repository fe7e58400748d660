/*
 * Re-runs a position focus at the last stored focus point when a lock-resume signal arrives, by
 * building a touch event from the coordinates the view model kept.
 */
package tv.athena.live.beauty.ui.focus

import android.view.MotionEvent
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

internal class FocusLockResumeCollector(private val fragment: EntShowLiveCameraFocusFragment) :
        FlowCollector<Boolean?> {

    override suspend fun emit(value: Boolean?) {
        // False and null emissions are ignored, so nothing is replayed.
        if (value == true) {
            val focusPos = fragment.viewModel?.lastFocusPositionFlow?.value
            LogWrapper.info(
                    "EntShowLiveCameraFocusFragment",
                    "focusLockResume: focusPos=$focusPos"
            )

            // With no stored position, for example before any focus tap, nothing is dispatched.
            if (focusPos != null) {
                // The synthetic ACTION_DOWN uses zero down and event times and no meta state; only
                // its x and y matter to the focus call.
                val event = MotionEvent.obtain(
                        0,
                        0,
                        MotionEvent.ACTION_DOWN,
                        focusPos.first,
                        focusPos.second,
                        0
                )

                fragment.runPositionFocusAtEvent(event)
            }
        }
    }
}

/*
 * Suspends until the flow completes, handing each value to NeedCameraFocusCollector.
 */
package tv.athena.live.beauty.ui.focus

import kotlinx.coroutines.flow.Flow

internal suspend fun Flow<Boolean>.collectNeedCameraFocus(fragment: EntShowLiveCameraFocusFragment) {
    collect(NeedCameraFocusCollector(fragment))
}

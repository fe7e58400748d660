/*
 * Switches between the old and new beauty modes: the config sync and the confirmation dialog start
 * at once, and the switch is reported, applied and followed by a reset to the default config only
 * when the dialog answer differs from lastSelected.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun BeautyEffectViewPageFragment.applyLastSelectedChange(
    lastSelected: Boolean
) = coroutineScope {
    val syncDeferred = async {
        syncUserConfigToLocal(lastSelected)
    }
    val dialogDeferred = async {
        ensureDialogResult(lastSelected)
    }
    val after = dialogDeferred.await()
    // Only continue when the dialog result differs from the last selection
    if (lastSelected && !after || !lastSelected && after) {
        readComponentViewModel()?.beautyStatisticsReport?.reportNewBeautySwitch(lastSelected.not())
        val componentDeferred = async {
            refreshComponentState(lastSelected)
        }
        syncDeferred.await()
        componentDeferred.await()
        // Runs only after both the sync and the refresh finish; when the branch is skipped,
        // coroutineScope still waits for the sync.
        readComponentViewModel()?.userConfigHandler?.restoreDefaultConfig()
    }
}

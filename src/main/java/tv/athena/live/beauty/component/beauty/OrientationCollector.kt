/*
 * Logs each orientation emission and resets the scroll of the panel dialog cache when that cache
 * exists.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.utils.LogWrapper

internal class OrientationCollector(
    private val viewModel: BeautyComponentViewModel
) : FlowCollector<Boolean?> {
    /**
     * Every emission resets the scroll, null included, and the value itself is only logged.
     */
    override suspend fun emit(value: Boolean?) {
        LogWrapper.info("BeautyComponentViewModel", "[collectOrientationChanged] isScreenLandScape:$value")

        val cache = BeautyComponentViewModel.peekPanelDialogCacheRepository(viewModel)
        cache?.resetScroll()
    }
}

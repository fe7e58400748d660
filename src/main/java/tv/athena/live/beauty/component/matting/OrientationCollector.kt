/*
 * Handles screen orientation changes by resetting the cached scroll position and telling the
 * background and segment renderers the new orientation. It then updates the green-matting switch
 * info with false.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 处理横竖屏切换
 */
internal class OrientationCollector(
    private val flow: Flow<Any?>,
    private val viewModel: MattingComponentViewModel,
) {

    suspend fun collectOrientation() {
        // Each value is cast to Boolean?, so any other type throws ClassCastException.
        flow.collect { data ->
            val isScreenLandScape = data as Boolean?
            LogWrapper.info(
                "MattingComponentViewModel",
                "[collectOrientationChanged] isScreenLandScape:$isScreenLandScape"
            )
            // Null values are logged and skipped.
            isScreenLandScape ?: return@collect

            viewModel.cacheRepository?.resetScroll()

            MattingComponentViewModel.getBgEffectRenderStateOf(viewModel).value?.onOrientationChanged(isScreenLandScape)
            MattingComponentViewModel.getSegmentRenderOf(viewModel)?.onOrientationChanged(isScreenLandScape)

            // Runs for every non-null value, landscape or portrait, after the renderers have been
            // notified.
            MattingComponentViewModel.getGreenMattingRepoStateOf(viewModel).value?.updateSwitchInfo(false)
        }
    }

}

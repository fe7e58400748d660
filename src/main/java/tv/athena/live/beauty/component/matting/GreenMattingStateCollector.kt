/*
 * Collects the green-matting switch info from the repository and passes each value's enabled state
 * to the matting effect repository held by the view model. When matting is enabled, it also starts
 * automatic background colour detection. Values that arrive before the effect repository exists
 * are logged and dropped, and this code does not buffer them.
 */
package tv.athena.live.beauty.component.matting

import tv.athena.live.beauty.component.matting.repository.GreenMattingRepository
import tv.athena.live.beauty.utils.LogWrapper

/**
 * For green-matting state change
 */
internal class GreenMattingStateCollector(
    private val repository: GreenMattingRepository?,
    private val viewModel: MattingComponentViewModel,
) {

    suspend fun collectGreenMattingState() {
        // Returns at once, without collecting anything, when there is no repository or the
        // repository has no switch flow.
        repository ?: return
        val flow = repository.switchInfoFlow ?: return
        flow.collect { greenMattingInfo ->
            val info = greenMattingInfo
            LogWrapper.info("MattingComponentViewModel", "collect greenMattingInfo:$info")
            // 先判断 effectRepo 是否存在，不存在则忽略本次数据
            val effectRepo = MattingComponentViewModel.getEffectRepoStateOf(viewModel).value
            if (effectRepo == null) {
                LogWrapper.error("MattingComponentViewModel", "collect ignore mMattingEffectRepoFlow null\uff0cgreenMattingInfo:$info")
                return@collect
            }
            // A null info is passed on as null, not converted to false.
            effectRepo.applyGreenMattingStateChange(info?.isEnabled)
            // Detection is attempted only when the info is non-null and matting is enabled.
            if (info != null && info.isEnabled) {
                repository?.tryStartAutoGetBgColorIfNeed()
            }
        }
    }

}

/*
 * Logs once, then collects the repository's commonEffectFlow into a FilterManageCollector bound to
 * the view model, so run suspends for as long as that collection lasts.
 */
package tv.athena.live.beauty.component.beauty

import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 收集 FilterEffectRepository 中当前通用滤镜效果的 Flow
 */
internal class CreateFilterManageJob(
    private val filterEffectRepository: FilterEffectRepository,
    private val viewModel: BeautyComponentViewModel,
) {
    suspend fun run() {
        LogWrapper.info("BeautyComponentViewModel", "[bindPublicStateFlow] collect curCommonFilterEffect")
        filterEffectRepository.commonEffectFlow
            .collect(FilterManageCollector(viewModel))
    }
}

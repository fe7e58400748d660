/*
 * Mirrors the filter repository's style-up effect into currentStyleUpEffectState for as long as
 * the collection runs, keeping only the effect id and name.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.collect
import tv.athena.live.beauty.component.beauty.api.StyleUpEffectState
import tv.athena.live.beauty.ui.business.effect.kind.FilterEffectRepository
import tv.athena.live.beauty.utils.LogWrapper

suspend fun BeautyComponentViewModel.createFilterManage(filterEffectRepository: FilterEffectRepository) {
    LogWrapper.info("BeautyComponentViewModel", "[bindPublicStateFlow] collect curStyleFilterEffect")
    filterEffectRepository.styleUpEffectFlow
        .collect {
            // A null effect sets the state to null instead of keeping the previous value.
            val state = it?.let { StyleUpEffectState(it.effectId, it.name) }
            currentStyleUpEffectState.value = state
            LogWrapper.info("BeautyComponentViewModel", "[bindPublicStateFlow] update currentStyleUpEffectState=$state")
        }
}

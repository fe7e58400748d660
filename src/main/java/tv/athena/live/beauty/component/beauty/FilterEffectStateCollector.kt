/*
 * Flow collector that turns each emitted common filter effect into a FilterEffectState of id and
 * name and publishes it on the view model's currentFilterEffectState.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.component.beauty.api.FilterEffectState
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.utils.LogWrapper

class FilterEffectStateCollector(private val model: BeautyComponentViewModel) : FlowCollector<FilterEffect.CommonEffect?> {
    override suspend fun emit(value: FilterEffect.CommonEffect?) {
        // A null input gives a null state, which clears the published filter state.
        val state = value?.let { FilterEffectState(it.effectId, it.name) }
        model.currentFilterEffectState.value = state
        LogWrapper.info("BeautyComponentViewModel", "[bindPublicStateFlow] update currentFilterEffectState=$state")
    }

}

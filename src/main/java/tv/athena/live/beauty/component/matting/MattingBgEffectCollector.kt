/*
 * Acts as the flow collector for the selected matting background effect. It renders each non-null
 * effect through the view model's background renderer and destroys that renderer's effect when
 * null arrives. If no renderer exists yet, the value is only logged.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.utils.LogWrapper

/**
 * 负责处理，当前选中的抠绿背景变更时
 */
internal class MattingBgEffectCollector(
    private val viewModel: MattingComponentViewModel,
) : FlowCollector<MattingEffect?> {

    /**
     * Hands every emitted value to collectBgEffect, so an instance can be passed straight to
     * Flow.collect.
     */
    override suspend fun emit(value: MattingEffect?) {
        collectBgEffect(value)
    }

    private suspend fun collectBgEffect(effect: MattingEffect?) {
        LogWrapper.info("MattingComponentViewModel", "collect bg effect:$effect")
        // Null means no background is selected, so the current render is torn down instead of
        // replaced.
        if (effect != null) {
            MattingComponentViewModel.getBgEffectRenderStateOf(viewModel).value?.renderEffect(effect)
            LogWrapper.info("MattingComponentViewModel", "collect bg effect:$effect and renderEffect")
        } else {
            MattingComponentViewModel.getBgEffectRenderStateOf(viewModel).value?.destroyEffect()
            LogWrapper.info("MattingComponentViewModel", "collect bg effect:$effect and destroyEffect")
        }
    }

}

/*
 * Drives the model's segment renderer from a flow of optional effects. A non-null effect is
 * rendered, and null destroys the current effect, with each step logged.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.utils.LogWrapper

internal class MattingSegmentEffectCollector(private val model: MattingComponentViewModel): FlowCollector<MattingEffect?> {
    override suspend fun emit(value: MattingEffect?) {
        collectSegmentEffect(value)
    }

    private suspend fun collectSegmentEffect(effect: MattingEffect?) {
        LogWrapper.info("MattingComponentViewModel", "collect segment effect:$effect")
        if (effect != null) {
            model.getSegmentRenderOf()?.renderEffect(effect)
            // This is logged even when getSegmentRenderOf() returned null and the ?. call skipped
            // rendering, and the destroy log below behaves the same way.
            LogWrapper.info("MattingComponentViewModel", "collect segment effect:$effect and renderEffect")
        } else {
            model.getSegmentRenderOf()?.destroyEffect()
            LogWrapper.info("MattingComponentViewModel", "collect segment effect:$effect and destroyEffect")
        }
    }
}

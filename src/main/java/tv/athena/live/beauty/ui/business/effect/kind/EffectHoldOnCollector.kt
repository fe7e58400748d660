/*
 * Forwards the hold-on flag of sticker effect events to the repository. Null values and events for
 * other effect types are dropped, and each accepted event is logged before the update.
 */
package tv.athena.live.beauty.ui.business.effect.kind

import kotlinx.coroutines.flow.FlowCollector

import tv.athena.live.beauty.core.api.bean.EffectType
import tv.athena.live.beauty.core.framewrok.EffectHoldOn
import tv.athena.live.beauty.utils.LogWrapper

internal class StickerRenderRepository_listenEffectHoldOnCollector(
    private val repository: StickerRenderRepository,
) : FlowCollector<EffectHoldOn?> {
    override suspend fun emit(value: EffectHoldOn?) {
        if (value == null) return

        // Events of any other effect type leave the repository unchanged.
        if (value.type == EffectType.Sticker) {
            LogWrapper.info("StickerRenderRepository", "listenerEffectHoldOn: $value")
            repository.updateEffectHoldOn(value.holdOn)
        }
    }
}

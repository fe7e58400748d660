/*
 * Logs each emitted effect-group list and forwards it unchanged, null included, to the owning
 * config's makeupFlow, with no filtering.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.effectGroupsToString
import tv.athena.live.beauty.utils.LogWrapper

internal class EmojiFetchCollector(
    private val impl: BaizhanOvoConfigImpl
) : FlowCollector<List<EffectGroup>?> {
    override suspend fun emit(value: List<EffectGroup>?) {
        LogWrapper.info("BaizhanOvoConfigImpl", "fetchData: collect emojis=${value.effectGroupsToString()}")
        impl.makeupFlow.update(value)
    }
}

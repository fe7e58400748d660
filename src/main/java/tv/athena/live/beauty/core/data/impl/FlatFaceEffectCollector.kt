/*
 * Drops the shape and intellect_flat groups from an emitted list, runs assignGroupBid on the rest
 * and publishes them on emojiFlow, storing a filter description in the shared ref. On null it
 * checks the expression entry of dataSourceMap and clears emojiFlow only when that source is the
 * server.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.effectGroupsToString
import tv.athena.live.beauty.utils.LogWrapper

internal class FlatFaceEffectCollector(
    private val ref: Ref.ObjectRef<String>,
    private val impl: BaizhanOvoConfigImpl
) : FlowCollector<List<EffectGroup>?> {

    override suspend fun emit(value: List<EffectGroup>?) {
        if (value != null) {
            // Example: bids shape, intellect_flat and eyes leave a list holding only eyes. An
            // empty input yields an empty list, which is still published rather than treated as
            // null.
            val result = value.filter { it.bid != "shape" && it.bid != "intellect_flat" }
            ref.element = "filter->[bid == 'shape' && bid != 'intellect_flat' && in flat]"
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getDetailFaceEffectList: " + ref.element + ", value=" + result.effectGroupsToString()
            )
            impl.assignGroupBid(result)
            impl.emojiFlow.update(result)
        } else {
            val isSourceServer = impl.dataSourceMap["expression"] == EffectDataSource.SourceServer
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getDetailFaceEffectList: " + ref.element + ", data empty, isSourceServer=" + isSourceServer
            )
            if (isSourceServer){
                impl.emojiFlow.update(null)
            }
        }
    }
}

/*
 * Keeps only the effect groups in category group 2 whose bid is not simpleshape, runs
 * assignGroupBid on them and publishes them on the owning config's emojiFlow. It also stores a
 * filter description in the shared ref for logging. A null emission clears emojiFlow only when the
 * expression data source is the server, so a null from any other source leaves the earlier value
 * in place.
 */
package tv.athena.live.beauty.core.data.impl

import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.core.effect.EffectDataSource
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.effectGroupsToString
import tv.athena.live.beauty.utils.LogWrapper

internal class ExpressionFaceEffectCollector(
    private val ref: Ref.ObjectRef<String>,
    private val impl: BaizhanOvoConfigImpl
) : FlowCollector<List<EffectGroup>?> {

    override suspend fun emit(value: List<EffectGroup>?) {
        if (value != null) {
            val list = ArrayList<EffectGroup>()
            for (i in value) {
                // Example: groups (categoryGroupId 2, bid face), (2, simpleshape) and (1, face)
                // reduce to the first one only.
                if (i.categoryGroupId == "2" && i.bid != "simpleshape") {
                    list.add(i)
                }
            }
            // The null branch does not set this ref, so it logs whatever description was last
            // stored in it.
            ref.element = "filter->[categoryGroupId == '2' && bid != 'simpleshape' && in expression]"
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getDetailFaceEffectList: " + ref.element + ", value=" + list.effectGroupsToString()
            )
            impl.assignGroupBid(list)
            impl.emojiFlow.update(list)
        } else {
            val isSourceServer = impl.dataSourceMap["expression"] == EffectDataSource.SourceServer
            LogWrapper.info(
                "BaizhanOvoConfigImpl",
                "getDetailFaceEffectList: " + ref.element + ", data empty, isSourceServer=" + isSourceServer
            )
            if (isSourceServer) {
                impl.emojiFlow.update(null)
            }
        }
    }
}

/*
 * Collects effect groups, keeps the effects of those whose bid is special_effects_pack in group
 * order, and passes the combined list to the repository.
 */
package tv.athena.live.beauty.component.matting.repository

import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.utils.LogWrapper

internal class MattingEffectListCollector(private val repository: MattingEffectRepository) :
    FlowCollector<List<EffectGroup>> {

    override suspend fun emit(value: List<EffectGroup>) {
        // A fresh list is built on each emission, so input with no matching group passes an empty
        // list on.
        val targetList = mutableListOf<ServerEffect>()
        value.forEach {
            if (it.bid == "special_effects_pack") {
                targetList.addAll(it.emoticonsList)
            }
        }
        LogWrapper.info("MattingEffectRepository",
            "[mattingEffectDataFlow] core list.size:${value.size} targetList.size:${targetList.size}")
        repository.updateVirBgEffectResList(targetList)
    }
}

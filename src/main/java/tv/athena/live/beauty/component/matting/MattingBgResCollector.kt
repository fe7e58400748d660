/*
 * Routes each background resource emission into one of two model slots, plain background resources
 * or three-dimensional effect resources. A 3D effect clears the plain slot with a true flag and
 * stores itself as the 3D resource. Any other effect clears the 3D slot and becomes the plain
 * resource. Null clears both.
 */
package tv.athena.live.beauty.component.matting

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.LogWrapper

internal class MattingBgResCollector(private val model: MattingComponentViewModel, private val scope: CoroutineScope): FlowCollector<MattingEffect?> {
    override suspend fun emit(value: MattingEffect?) {
        collectBgResEffect(value)
    }

    private suspend fun collectBgResEffect(effect: MattingEffect?) {
        LogWrapper.info("MattingComponentViewModel", "collect bg res:$effect")
        if (effect == null) {
            model.updateMattingBgResOf(null, false)
            model.accessUpdateThreeDimenBgEffectRes(scope, null)
        } else if (effect.type == MattingResType.THREED_EFFECT) {
            model.updateMattingBgResOf(null, true)
            model.accessUpdateThreeDimenBgEffectRes(scope, effect)
        } else {
            // The 3D slot is cleared before the plain resource is set, the reverse of the order
            // used in the 3D branch.
            model.accessUpdateThreeDimenBgEffectRes(scope, null)
            model.updateMattingBgResOf(effect, false)
        }
    }
}

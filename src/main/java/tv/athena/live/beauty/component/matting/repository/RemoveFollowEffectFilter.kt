/*
 * Predicate that is true for wrapped server effects whose id equals the effectId given at
 * construction.
 */
package tv.athena.live.beauty.component.matting.repository

import tv.athena.live.beauty.ui.matting.model.ServerEffectWrapper

internal class RemoveFollowEffectFilter(private val effectId: Int) :
    (ServerEffectWrapper) -> Boolean {
    override fun invoke(it: ServerEffectWrapper) = it.serverEffect.id == effectId
}

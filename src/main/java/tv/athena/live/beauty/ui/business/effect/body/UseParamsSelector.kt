/*
 * Selects the parameter flow of a body effect, giving null when the effect has none.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.EffectParam

private object UseParamsSelector : (BodyEffect) -> Flow<MutableMap<String, EffectParam>?>? {

    override fun invoke(bodyEffect: BodyEffect): Flow<MutableMap<String, EffectParam>?>? {
        // Each non-null map becomes a new mutable copy; a null map passes through as null.
        return bodyEffect.useParams?.map { it?.toMutableMap() }
    }

}

/*
 * Selects a BodyEffect's useParams flow, a map of its parameters keyed by string, as a function
 * object that callers can pass as a selector.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect
import tv.athena.live.beauty.ui.business.effect.data.EffectParam

/**
 * 当前的 BodyEffectUseParams
 */
internal object BodyEffectUseParams : Function1<BodyEffect, Flow<Map<String, EffectParam>>?> {

    override fun invoke(manage: BodyEffect): Flow<Map<String, EffectParam>>? = manage.useParams
}

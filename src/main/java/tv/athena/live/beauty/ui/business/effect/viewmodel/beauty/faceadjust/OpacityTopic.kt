/*
 * Selects a BeautyEffectRepository's opacityTopicFlow, a flow that emits mutable BeautyEffect
 * states, as a function object.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository

internal object OpacityTopic : Function1<BeautyEffectRepository, Flow<MutableStateFlow<BeautyEffect>>?> {
    /**
     * p1 is the repository, and the property is read on each call.
     */
    override fun invoke(p1: BeautyEffectRepository): Flow<MutableStateFlow<BeautyEffect>>? = p1.opacityTopicFlow
}

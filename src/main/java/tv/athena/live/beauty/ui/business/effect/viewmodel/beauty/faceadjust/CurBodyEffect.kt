/*
 * Reaches through a BodyEffectManage to its bodyEffectRepository and returns that repository's
 * curBodyEffect() flow, as a function object usable as a selector.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.body.BodyEffectManage
import tv.athena.live.beauty.ui.business.effect.data.BodyEffect

/**
 * 当前的 BodyEffect
 */
internal object CurBodyEffect : Function1<BodyEffectManage, Flow<BodyEffect>?> {

    override fun invoke(manage: BodyEffectManage): Flow<BodyEffect>? = manage.bodyEffectRepository.curBodyEffect()
}

/*
 * Selects a FaceEffectRepository's curFaceEffectUseParams flow, the string-keyed parameter map of
 * the face effect in use, as a function object for selector-style callers.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository

/**
 * 当前生效的 FaceEffect UseParams
 */
internal object CurFaceEffectUseParams : Function1<FaceEffectRepository, Flow<Map<String, EffectParam>>?> {

    override fun invoke(manage: FaceEffectRepository): Flow<Map<String, EffectParam>>? = manage.curFaceEffectUseParams
}

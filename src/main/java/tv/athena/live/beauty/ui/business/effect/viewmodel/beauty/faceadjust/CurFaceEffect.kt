/*
 * Selects a FaceEffectRepository's curFaceEffect flow as a function object; each call reads the
 * property anew, so it reflects the repository's current flow.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository

/**
 * 当前生效的 FaceEffect
 */
internal object CurFaceEffect : Function1<FaceEffectRepository, Flow<FaceEffect>?> {

    override fun invoke(manage: FaceEffectRepository): Flow<FaceEffect>? = manage.curFaceEffect
}

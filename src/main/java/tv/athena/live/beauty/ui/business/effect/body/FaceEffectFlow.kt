/*
 * Returns the repository's curFaceEffect flow unchanged, typed as a Flow that may be null.
 */
package tv.athena.live.beauty.ui.business.effect.body

import kotlinx.coroutines.flow.Flow
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository

internal fun faceEffectFlowOf(faceEffectRepository: FaceEffectRepository): Flow<FaceEffect>? =
    faceEffectRepository.run {
        curFaceEffect
    }

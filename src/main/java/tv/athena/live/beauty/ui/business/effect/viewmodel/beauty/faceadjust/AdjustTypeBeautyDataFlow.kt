/*
 * Selects a repository's adjustableEffectsFlow, a flow of string-keyed maps of mutable
 * BeautyEffect states, as a reusable function object.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import tv.athena.live.beauty.ui.business.effect.data.BeautyEffect
import tv.athena.live.beauty.ui.business.effect.kind.BeautyEffectRepository

/**
 * FaceAdjustEffectViewModel相关
 */
internal object AdjustTypeBeautyDataFlow : Function1<BeautyEffectRepository, Flow<Map<String, MutableStateFlow<BeautyEffect>>>?> {
    /**
     * Reads the property on every call, so each call sees the repository's current flow reference.
     */
    override fun invoke(manage: BeautyEffectRepository): Flow<Map<String, MutableStateFlow<BeautyEffect>>>? {
        return manage.adjustableEffectsFlow
    }
}

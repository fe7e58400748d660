/*
 * Gates body-effect parameters on the state of the face effect.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust

import tv.athena.live.beauty.ui.business.effect.data.EffectParam
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect

/**
 * 仅当 faceEffect 不为空且 isNoEffect() 为 true 时返回美体效果参数，否则返回 null
 */
internal suspend fun filterCurBodyEffectUseParams(
    params: Map<String, EffectParam>?,
    faceEffect: FaceEffect?
): Map<String, EffectParam>? {
    // A null faceEffect gives null == true, which is false, so even non-null params yield null.
    return params?.takeIf { faceEffect?.isNoEffect() == true }
}

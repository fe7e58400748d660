/*
 * Renders each face effect from curFaceEffect through faceEffectRender, or destroys the effect
 * when the value is null or there is no renderer. It then passes the effect to the part-light
 * repository unless the renderer reports hold-on.
 */
package tv.athena.live.beauty.component.beauty

import kotlinx.coroutines.flow.collect
import tv.athena.live.beauty.ui.business.effect.kind.FaceEffectRepository
import tv.athena.live.beauty.utils.LogWrapper

suspend fun BeautyComponentViewModel.createFaceManage(faceEffectRepository: FaceEffectRepository) {
    faceEffectRepository.curFaceEffect.collect { faceEffect ->
        LogWrapper.info("BeautyComponentViewModel", "[createFaceManage] effect:$${faceEffect}")
        // Stays true unless a renderer actually rendered, so a null effect and a missing renderer
        // both lead to destroyEffect.
        var needDestroy = true
        if (faceEffect != null) {
            faceEffectRender?.let {
                it.renderEffect(faceEffect)
                needDestroy = false
            }
        }
        if (needDestroy) {
            faceEffectRender?.destroyEffect()
        }
        val isHoldOn = faceEffectRender?.isHoldOn()
        LogWrapper.info("BeautyComponentViewModel", "collectFaceRender: isHoldOn=$isHoldOn")
        // A null isHoldOn, from a missing renderer, counts as not held, so the part-light
        // repository still gets the effect.
        if (isHoldOn != true) {
            partLightEffectRepositoryFlow.value?.updateFaceEffect(faceEffect)
        }
    }
}

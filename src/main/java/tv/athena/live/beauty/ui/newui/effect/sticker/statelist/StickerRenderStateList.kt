/*
 * State list of active sticker renders, where two renders match when their sticker effects share
 * an effectId; findRenderByEffectId returns the first render with that id, or null.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.statelist

import tv.athena.live.beauty.ui.business.effect.render.StickerEffectRender

class StickerRenderStateList : BaseEffectStateList<StickerEffectRender.StickerRender>() {
    override fun findMatch(t: StickerEffectRender.StickerRender): StickerEffectRender.StickerRender? {
        return state.value.find { it.stickerEffect.effectId == t.stickerEffect.effectId }
    }

    fun findRenderByEffectId(effectId: Int, startTime: String): StickerEffectRender.StickerRender? {
        return state.value.find { it.stickerEffect.effectId == effectId }
    }
}

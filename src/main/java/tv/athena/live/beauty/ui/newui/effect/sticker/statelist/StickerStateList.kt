/*
 * State list of sticker effects matched by effectId, with lookups that test for or return the
 * first stored effect with a given id.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.statelist

import tv.athena.live.beauty.ui.business.effect.data.StickerEffect

class StickerStateList<T : StickerEffect> : BaseEffectStateList<T>() {
    override fun findMatch(t: T): T? {
        return state.value.find { it.effectId == t.effectId }
    }

    fun containsEffectId(effectId: Int): Boolean {
        return state.value.any { it.effectId == effectId }
    }

    fun findByEffectId(effectId: Int): T? {
        return state.value.find { it.effectId == effectId }
    }
}

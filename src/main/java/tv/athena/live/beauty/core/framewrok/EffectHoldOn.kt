/*
 * A data pair of an EffectType and its holdOn flag, compared by value.
 */
package tv.athena.live.beauty.core.framewrok

import tv.athena.live.beauty.core.api.bean.EffectType

data class EffectHoldOn(
    val type: EffectType,
    val holdOn: Boolean
)

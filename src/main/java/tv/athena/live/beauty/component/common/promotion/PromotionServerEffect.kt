/*
 * A mutable data holder pairing a promotion dialog type with an optional bid and server effect,
 * with a compact custom toString.
 */
package tv.athena.live.beauty.component.common.promotion

import tv.athena.live.beauty.core.tempdata.ServerEffect

data class PromotionServerEffect(
    var typeValue: PromotionDialogType,
    var bidValue: String?,
    var serverEffectValue: ServerEffect?
) {

    override fun toString(): String {
        return "PromotionServerEffect(type='$typeValue', bid=$bidValue,serverEffect=$serverEffectValue)"
    }
}

/*
 * Holds one promotion's group bid, effect id, entry type and server effect; type and serverEffect
 * can be reassigned, and toString prints all four.
 */
package tv.athena.live.beauty.component.common.promotion

import tv.athena.live.beauty.core.tempdata.ServerEffect

class PromotionInfo(
    val groupBid: String?,
    val effectId: Int?,
    var type: PromotionEntryType,
    var serverEffect: ServerEffect?
) {
    override fun toString(): String {
        return "PromotionInfo(groupBid=$groupBid, effectId=$effectId, type='$type', serverEffect=$serverEffect)"
    }
}

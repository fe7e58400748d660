package tv.athena.live.beauty.component.common.promotion

import tv.athena.live.beauty.core.tempdata.ServerEffect

data class PromotionServerEffect(
    var type: PromotionDialogType,
    var bid: String?,
    var serverEffect: ServerEffect?
) {

    /**
     * Hand-written format that quotes type, replacing the generated data-class toString.
     */
    override fun toString(): String {
        return "PromotionServerEffect(type='$type', bid=$bid,serverEffect=$serverEffect)"
    }
}

/*
 * Decides whether the sticker drag view should show: false under JoyPK or while a sticker-type
 * hold-on is active, and true otherwise, including when both arguments are null.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import tv.athena.live.beauty.core.api.bean.EffectType
import tv.athena.live.beauty.core.framewrok.EffectHoldOn
import tv.athena.live.beauty.core.framewrok.PKType
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun listenerStickerDragVisible(pkType: PKType?, holdOn: EffectHoldOn?): Boolean {
    // A null holdOn counts as not held.
    val holdOnSticker = holdOn != null && holdOn.type == EffectType.Sticker && holdOn.holdOn

    LogWrapper.info("StickerDragFakerFragment", "listenerStickerDragVisible: isPk=$pkType, holdOnSticker=$holdOnSticker")

    // 在PK_TYPE为JoyPK或贴纸被hold住的情况下, 不显示贴纸的拖拽view
    return pkType != PKType.JoyPK && !holdOnSticker
}

/*
 * Writes a dragged sticker's new position into its location record, both in pixels and as
 * fractions of the layout, then logs it and hands the effect to the view model to apply.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

import android.view.View
import kotlin.jvm.internal.Ref
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.edit.drag.StickerDragViewModel
import tv.athena.live.beauty.utils.LogWrapper

internal suspend fun handleDragPosChange(
    effect: StickerEffect,
    left: Int,
    top: Int,
    layoutHeight: Int,
    viewModel: StickerDragViewModel,
    newOFX: Ref.FloatRef,
    newOFY: Ref.FloatRef,
    changedView: View,
    layoutWidth: Int,
) {
    with(effect.location) {
        locationX = newOFX.element
        locationY = newOFY.element
        leftX = left
        topY = top
        // The center is the top-left corner plus half the view's size; for example, left 100 with
        // width 60 gives centerX 130.
        centerX = left + changedView.width / 2
        centerY = top + changedView.height / 2
        // Float division gives fractions, so left 270 in a 1080-wide layout gives x 0.25; a zero
        // layout size yields infinity or NaN, not an exception.
        x = left / layoutWidth.toFloat()
        y = top / layoutHeight.toFloat()
        viewWidthOccupy = changedView.width / layoutWidth.toFloat()
        viewHeightOccupy = changedView.height / layoutHeight.toFloat()
    }

    LogWrapper.info(
        "StickerDragFakerFragment",
        "handleDragPosChange: y = ${effect.location.y}, leftX = $left, " +
                "top=${top.toFloat()}, heightPercent=$layoutHeight"
    )

    // This runs only after every location field is set, so the view model receives the complete
    // new position.
    viewModel.applyStickerEffect(effect)
}

package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

/**
 * All four values are mutable ratios; nothing here enforces a range.
 */
data class DragAreaInfo(
    var xPosRatio: Float,
    var yPosRatio: Float,
    var widthRadio: Float,
    var heightRadio: Float
)

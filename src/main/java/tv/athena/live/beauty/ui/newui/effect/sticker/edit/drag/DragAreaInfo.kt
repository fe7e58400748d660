/*
 * Mutable position plus width and height ratios of a drag area.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag

data class DragAreaInfo(
    var xPos: Float,
    var yPos: Float,
    var widthRatio: Float,
    var heightRatio: Float
)

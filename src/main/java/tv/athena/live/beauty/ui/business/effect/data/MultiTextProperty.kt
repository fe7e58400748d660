/*
 * One plane or text property for a sticker, with filter index, size and position.
 */
package tv.athena.live.beauty.ui.business.effect.data

data class MultiTextProperty(
    val effectId: Int,
    val type: String, // "plane" or text
    val filterIndex: Int,
    val w: Float,
    val h: Float,
    val x: Float,
    val y: Float
)

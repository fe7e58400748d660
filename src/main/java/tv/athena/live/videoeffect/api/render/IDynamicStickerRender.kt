/*
 * Adds the controls of a movable image sticker to the effect render: preview size, position and
 * offset updates, a forced-location mode, the effect's origin size and offset, and a size
 * callback.
 */
package tv.athena.live.videoeffect.api.render

/**
 * A render that draws a movable image sticker and reports its size.
 */
interface IDynamicStickerRender : IVideoEffectRender {

    /**
     * Receives the sticker's width and height as integers.
     */
    interface IStickerSizeCallback {
        fun onStickerSize(width: Int, height: Int)
    }

    fun getOriginEffectSize(): Pair<Float, Float>
    fun getOriginOffset(stickerOffsetX: Float, stickerOffsetY: Float, screenW: Float, screenH: Float): Pair<Float, Float>
    fun setDisplayStickerDefaultLocation(display: Boolean)
    fun setForceLocationMode(mode: Int)
    fun setOnStickerSizeCallback(cb: IStickerSizeCallback?)
    fun setPreviewSize(previewWidth: Int, previewHeight: Int)
    fun updateStickerOffset(xOffset: Float, yOffset: Float)
    fun updateStickerPosition(xPos: Float, yPos: Float)
}

package tv.athena.live.videoeffect.api.render

/**
 * A render that draws one text sticker.
 */
interface ITextStickerRender : IVideoEffectRender {
    fun updateTextSticker(stickerText: String, textColor: String, outlineColor: String)
    fun updateTextStickerPosition(x: Float, y: Float)
    fun updateTextStickerScaleRatio(scaleRatio: Float)
}

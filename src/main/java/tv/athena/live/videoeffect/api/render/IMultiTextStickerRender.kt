package tv.athena.live.videoeffect.api.render

/**
 * A render that draws a sticker with several texts.
 */
interface IMultiTextStickerRender : IVideoEffectRender {
    fun updateAlpha(alpha: Float)
    fun updateMultiTextSticker(stickerTexts: Array<String>, textColors: Array<String>, outlineColors: Array<String>)
    fun updateTextStickerPosition(x: Float, y: Float)
    fun updateTextStickerScaleRatio(scaleRatio: Float)
}

/*
 * Declares a render for several text stickers. Callers set the sticker texts with their text and
 * outline colors, move the stickers, change alpha and supply the preview size. A registered
 * listener receives MultiTextItem records, each holding a type string, a filter index and x, y, w
 * and h values as doubles.
 */
package tv.athena.live.videoeffect.api.render

interface IMultiTextStickerRenderV2: IVideoEffectRender {
    class MultiTextItem {
        var type: String? = null
        var filterIndex:Int = 0
        var x: Double = 0.0
        var y: Double = 0.0
        var w: Double = 0.0
        var h: Double = 0.0
        override fun toString(): String {
            return "MultiTextItem{" +
                    "type='" + type + '\'' +
                    ", filterIndex=" + filterIndex +
                    ", x=" + x +
                    ", y=" + y +
                    ", w=" + w +
                    ", h=" + h +
                    '}'
        }
    }

    fun updateTextStickerPosition(x:Float, y: Float)
    fun updateMultiTextSticker(stickerTexts:Array<String>, textColors: Array<String>, outlineColors: Array<String>)
    fun updateAlpha(alpha: Float)
    fun callbackMsg()
    fun setPreviewSize(previewWidth: Int, previewHeight:Int)

    interface OfMultiItemChangeListener {
        fun onItemChanged(item: MultiTextItem?)
    }

    fun setOnTextItemChangeListener(l: OfMultiItemChangeListener?)
}

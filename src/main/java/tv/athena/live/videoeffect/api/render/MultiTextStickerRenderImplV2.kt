package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * The multi-text sticker render that also reports where each text item lies: the host gives the preview size, asks
 * for the items with callbackMsg, and hears each item through its listener.
 */
class MultiTextStickerRenderImplV2(curRenderName: String, curEngine: BaseVideoEffectEngine) :
    MultiTextStickerRenderImpl(curRenderName, curEngine), IMultiTextStickerRenderV2 {

    companion object {
        const val TAG = "MultiTextStickerRenderImplV2"
    }

    private var previewWidth = 0
    private var previewHeight = 0
    private var itemChangeListener: IMultiTextStickerRenderV2.OfMultiItemChangeListener? = null

    override fun callbackMsg() {
        LogWrapper.logInfo(TAG, "callbackMsg: preview=${previewWidth}x$previewHeight")
        setEffectCompatParameter("{\"cmd\":\"callbackMsg\",\"width\":$previewWidth,\"height\":$previewHeight}")
    }

    override fun setPreviewSize(previewWidth: Int, previewHeight: Int) {
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
    }

    override fun setOnTextItemChangeListener(l: IMultiTextStickerRenderV2.OfMultiItemChangeListener?) {
        itemChangeListener = l
    }
}

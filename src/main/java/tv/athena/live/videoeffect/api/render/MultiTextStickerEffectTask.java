/*
 * Queues a per-effect change for a MultiTextStickerRenderImpl. run() sends the renderer, the
 * EffectInfo and one float to applyEffectScalePending when type is 0, or to
 * applyEffectAlphaPending for any other type.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.EffectInfo;

/**
 * 多组文字贴纸效果生效逻辑
 */
public final class MultiTextStickerEffectTask implements Runnable {

    public final int type;
    public final MultiTextStickerRenderImpl renderer;
    public final EffectInfo Info;
    /**
     * The same float is passed as a scale on the type-0 path and to the alpha method on every
     * other path.
     */
    public final float scaler;

    public MultiTextStickerEffectTask(MultiTextStickerRenderImpl renderer, EffectInfo info, float scaler, int type) {
        this.type = type;
        this.renderer = renderer;
        this.Info = info;
        this.scaler = scaler;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MultiTextStickerRenderImpl.applyEffectScalePending(renderer, Info, scaler);
                break;
            default:
                MultiTextStickerRenderImpl.applyEffectAlphaPending(renderer, Info, scaler);
                break;
        }
    }
}

/*
 * Defers a sticker position update that takes an x, y pair and an EffectInfo. For type 0, run()
 * casts the renderer to MultiTextStickerRenderImpl and calls applyTextPosition. For type 1 it
 * casts to MultiTextStickerRenderImplV2 and calls applyStickerPosition. Any other type casts to
 * TextStickerRenderImpl and calls dispatchPosition. The EffectInfo comes before x and y for type 0
 * and after them for the other two.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.EffectInfo;

public final class StickerConfigTask implements Runnable {

    public final VideoEffectRenderImpl renderer;

    public final float x;

    public final float y;

    public final EffectInfo info;

    public final int type;

    /**
     * This constructor always sets type 0, so tasks built with it always reach applyTextPosition.
     */
    public StickerConfigTask(MultiTextStickerRenderImpl render, EffectInfo info, float x, float y) {
        this.type = 0;
        this.renderer = render;
        this.info = info;
        this.x = x;
        this.y = y;
    }

    /**
     * Here the caller picks the type, and the renderer's runtime class must be the one that type
     * casts to in run(), or a ClassCastException is thrown there.
     */
    public StickerConfigTask(VideoEffectRenderImpl renderer, float x, float y, EffectInfo info, int type) {
        this.type = type;
        this.renderer = renderer;
        this.x = x;
        this.y = y;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                MultiTextStickerRenderImpl.applyTextPosition((MultiTextStickerRenderImpl) this.renderer, this.info, this.x, this.y);
                break;
            case 1:
                MultiTextStickerRenderImplV2.applyStickerPosition((MultiTextStickerRenderImplV2) this.renderer, this.x, this.y, this.info);
                break;
            default:
                TextStickerRenderImpl.dispatchPosition((TextStickerRenderImpl) this.renderer, this.x, this.y, this.info);
                break;
        }
    }
}

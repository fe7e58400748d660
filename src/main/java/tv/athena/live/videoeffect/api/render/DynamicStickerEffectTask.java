/*
 * Defers one layout step for a dynamic sticker. The constructor used sets the type, and run()
 * passes the stored offsets, renderer and effect info to the matching static method of
 * DynamicStickerRenderImpl. The renderer-first constructor gives type 0 (runLayoutSticker), and
 * the offset-first one gives type 1, which reaches positionStickerCentered through the default
 * branch.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.EffectInfo;

// dynamic sticker effect operations
public final class DynamicStickerEffectTask implements Runnable {

    public final int type;

    public final DynamicStickerRenderImpl renderer;

    public final EffectInfo info;

    public final float offsetX;

    public final float offsetY;

    /**
     * Only the argument order tells the two constructors apart, so moving the offsets to the front
     * changes which layout method runs.
     */
    public DynamicStickerEffectTask(DynamicStickerRenderImpl Renderer, EffectInfo info, float offsetX, float offsetY) {
        this.type = 0;
        this.renderer = Renderer;
        this.info = info;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public DynamicStickerEffectTask(float offsetX, float offsetY, DynamicStickerRenderImpl Renderer, EffectInfo info) {
        this.type = 1;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        this.renderer = Renderer;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                DynamicStickerRenderImpl.runLayoutSticker(offsetX, offsetY, renderer, info);
                break;
            default:
                DynamicStickerRenderImpl.positionStickerCentered(offsetX, offsetY, renderer, info);
                break;
        }
    }
}

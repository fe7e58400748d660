/*
 * Defers a change to a MultiTextStickerRenderImpl as a whole, with no EffectInfo. run() passes the
 * renderer and one float to applyScalePending when type is 0, and to applyAlphaPending otherwise.
 */
package tv.athena.live.videoeffect.api.render;

/**
 * 多组文字贴纸scale操作逻辑
 */
public final class MultiTextStickerScaleTask implements Runnable {

        public final int type;
        public final MultiTextStickerRenderImpl renderer;

        /**
         * On the default path this value goes to applyAlphaPending, so there it is used as an
         * alpha, not a scale.
         */
        public final float scale;

        public MultiTextStickerScaleTask(MultiTextStickerRenderImpl renderer, float scale, int type) {
            this.type = type;
            this.renderer = renderer;
            this.scale = scale;
        }


        @Override
        public final void run() {
            switch (this.type) {
                case 0:
                    MultiTextStickerRenderImpl.applyScalePending(renderer, scale);
                    break;
                default:
                    MultiTextStickerRenderImpl.applyAlphaPending(renderer, scale);
                    break;
            }
        }
    }

/*
 * Defers a call with no arguments on a MultiTextStickerRenderImplV2: run() calls refreshStickers
 * when type is 0 and releaseStickers for every other value. Because only 0 selects the refresh,
 * any nonzero type, such as 1, goes to releaseStickers.
 */
package tv.athena.live.videoeffect.api.render;

public final class MultiTextStickerV2Task implements Runnable {

        public final int type;
        public final MultiTextStickerRenderImplV2 receiver;

        public MultiTextStickerV2Task(MultiTextStickerRenderImplV2 receiver, int type) {
            this.type = type;
            this.receiver = receiver;
        }


        @Override
        public final void run() {
            switch (type) {
                case 0:
                    MultiTextStickerRenderImplV2.refreshStickers(receiver);
                    break;
                default:
                    MultiTextStickerRenderImplV2.releaseStickers(receiver);
                    break;
            }
        }
    }

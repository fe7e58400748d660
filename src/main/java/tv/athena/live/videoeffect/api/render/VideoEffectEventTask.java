/*
 * Defers one of two event notifications on a VideoEffectRenderImpl, with the type set by the order
 * of the constructor arguments. Handler-first gives type 1, which run() sends to
 * dispatchEffectInfoNotify through the default branch. Renderer-first gives type 0, which goes to
 * dispatchEventHandler. Both calls receive the handler before the renderer.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler;

public final class VideoEffectEventTask implements Runnable {

        public final int type;
        public final AbsRenderEventHandler handler;
        public final VideoEffectRenderImpl renderer;

        public VideoEffectEventTask(AbsRenderEventHandler handler, VideoEffectRenderImpl Render) {
            type = 1;
            this.handler = handler;
            renderer = Render;
        }

        /**
         * For example, new VideoEffectEventTask(render, handler) sets type 0, so run() calls
         * dispatchEventHandler.
         */
        public VideoEffectEventTask(VideoEffectRenderImpl Render, AbsRenderEventHandler handler) {
            type = 0;

            renderer = Render;
            this.handler = handler;
        }

        @Override
        public final void run() {
            switch (this.type) {
                case 0:
                    VideoEffectRenderImpl.dispatchEventHandler(this.handler, this.renderer);

                    break;
                default:
                    VideoEffectRenderImpl.dispatchEffectInfoNotify(this.handler, this.renderer);

                    break;
            }
        }
    }

/*
 * Defers a call with one string argument on a VideoEffectRenderImpl. Type 0 calls
 * dispatchEffectCompatParam, type 1 calls dispatchNotifyMessage, and any other value calls
 * dispatchEffectCompatParamV2, each with the stored renderer and name.
 */
package tv.athena.live.videoeffect.api.render;

public final class VideoEffectStringTask implements Runnable {

        public final int type;
        public final VideoEffectRenderImpl renderer;
        public final String name;

        public VideoEffectStringTask(VideoEffectRenderImpl Render, String name, int type) {
            this.type = type;
            this.renderer = Render;
            this.name = name;
        }

        @Override
        public final void run() {
            // The type mapping matches PlayerTextureTask, so the same type number selects the same
            // kind of string call on either renderer.
            switch (this.type) {
                case 0:
                    VideoEffectRenderImpl.dispatchEffectCompatParam(this.renderer, this.name);
                    break;
                case 1:
                    VideoEffectRenderImpl.dispatchNotifyMessage(this.renderer, this.name);
                    break;
                default:
                    VideoEffectRenderImpl.dispatchEffectCompatParamV2(this.renderer, this.name);
                    break;
            }
        }
    }

/*
 * Defers a V2 parameter call on a VideoEffectRenderImpl. The call takes a target object, a
 * callback, an int code, a name and an int count, passed in that order. run() uses
 * dispatchIntParamV2Task when type is 0 and dispatchBoolParamV2Task for every other type. The
 * renderer field already has its class, so no cast is needed.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

public final class VideoEffectHandleTask implements Runnable {
        public final int type;
        public final VideoEffectRenderImpl renderer;
        public final Object target;
        public final OnHandleCallback callback;
        public final int code;
        public final String name;
        public final int count;

        public VideoEffectHandleTask(VideoEffectRenderImpl Render, Object target, OnHandleCallback callback, int code, String name, int count, int type) {
            this.type = type;

            renderer = Render;
            this.target = target;
            this.callback = callback;
            this.code = code;
            this.name = name;
            this.count = count;
        }

        @Override
        public final void run() {
            // Here type 0 picks the int variant and type 1 reaches the bool one, the reverse of
            // PlayerHandleTask, where 0 picks the bool variant.
            switch (this.type) {
                case 0:
                    VideoEffectRenderImpl.dispatchIntParamV2Task(this.renderer, this.target, this.callback, this.code, this.name, this.count);

                    break;
                default:
                    VideoEffectRenderImpl.dispatchBoolParamV2Task(this.renderer, this.target, this.callback, this.code, this.name, this.count);

                    break;
            }
        }
    }

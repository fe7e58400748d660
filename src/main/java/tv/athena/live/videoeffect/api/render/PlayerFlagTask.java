/*
 * Defers setting a boolean filter parameter on one of two renderers. run() sends code, name, flag
 * and callback to PlayerTextureRender.invokeFilterBoolParam when type is 0, and to
 * VideoEffectRenderImpl.dispatchBoolParam for any other type.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

public final class PlayerFlagTask implements Runnable {

        public final int type;
        /**
         * Held as Object; run() casts it to PlayerTextureRender for type 0 and to
         * VideoEffectRenderImpl otherwise, so a mismatched pair fails with ClassCastException only
         * when the task runs.
         */
        public final Object renderer;
        public final int code;
        public final boolean flag;
        public final String name;
        public final OnHandleCallback callback;

        /**
         * The constructor takes name before flag, the same order in which run() passes them on.
         */
        public PlayerFlagTask(Object renderer, int code, String name, boolean flag, OnHandleCallback callback, int type) {
            this.type = type;
            this.renderer = renderer;
            this.code = code;
            this.name = name;
            this.flag = flag;
            this.callback = callback;
        }

        @Override
        public final void run() {
            switch(this.type) {
                case 0:
                    PlayerTextureRender.invokeFilterBoolParam((PlayerTextureRender) this.renderer, this.code, this.name, this.flag, this.callback);
                    break;
                default:
                    VideoEffectRenderImpl.dispatchBoolParam((VideoEffectRenderImpl) this.renderer, this.code, this.name, this.flag, this.callback);
            }
        }
    }

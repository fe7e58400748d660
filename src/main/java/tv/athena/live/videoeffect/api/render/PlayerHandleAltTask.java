/*
 * Defers a color-parameter call on one of two renderers. run() passes the target object, code,
 * name and callback to PlayerTextureRender.filterColorParamV2 when type is 0, or to
 * VideoEffectRenderImpl.dispatchColorParamV2Task otherwise. The target is kept as a plain Object
 * and passed on without a cast, so the callee decides its expected class.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

public final class PlayerHandleAltTask implements Runnable {

        public final int type;
        /**
         * Must be a PlayerTextureRender when type is 0 and a VideoEffectRenderImpl for any other
         * type, because run() casts it that way.
         */
        public final Object renderer;
        public final Object target;
        public final int code;
        public final String name;
        public final OnHandleCallback callback;

    public PlayerHandleAltTask(Object renderer, Object target, int code, String name, OnHandleCallback callback, int type) {
            this.type = type;
            this.renderer = renderer;
            this.target = target;
            this.code = code;
            this.name = name;
            this.callback = callback;
        }

        @Override
        public final void run() {
            switch(this.type) {
                case 0:
                    PlayerTextureRender.filterColorParamV2((PlayerTextureRender) this.renderer, this.target, this.code, this.name, this.callback);
                    break;
                default:
                    VideoEffectRenderImpl.dispatchColorParamV2Task((VideoEffectRenderImpl) this.renderer, this.target, this.code, this.name, this.callback);
            }
        }
    }

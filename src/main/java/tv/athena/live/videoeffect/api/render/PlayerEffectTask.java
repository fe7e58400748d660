/*
 * Carries a float effect parameter to a later run(), which applies it on one of two renderers. The
 * parameter is made of effect info, an int code, a name, the value and a completion callback. Type
 * 0 casts the receiver to PlayerTextureRender and calls invokeFilterFloatParam. Any other type
 * casts it to VideoEffectRenderImpl and calls dispatchFloatParam with the same arguments in the
 * same order.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

public final class PlayerEffectTask implements Runnable {

        public final int type;
        /**
         * Typed as Object so one task class serves both renderers; its runtime class must match
         * the type, or the cast in run() throws ClassCastException.
         */
        public final Object renderer;
        public final EffectInfo info;
        public final int code;
        public final String name;
        public final float value;
        public final OnHandleCallback callback;

        public PlayerEffectTask(Object renderer, EffectInfo info, int code, String name, float value, OnHandleCallback callback, int type) {
            this.type = type;
            this.renderer = renderer;
            this.info = info;
            this.code = code;
            this.name = name;
            this.value = value;
            this.callback = callback;
        }

        @Override
        public final void run() {
            switch(this.type) {
                case 0:
                    PlayerTextureRender.invokeFilterFloatParam((PlayerTextureRender) this.renderer, this.info, this.code, this.name, this.value, this.callback);
                    break;
                default:
                    // No break is needed because this is the last case of the switch.
                    VideoEffectRenderImpl.dispatchFloatParam((VideoEffectRenderImpl) this.renderer, this.info, this.code, this.name, this.value, this.callback);
            }
        }
    }

/*
 * Defers applying an EffectInfo.MixedConfig with a float value and a callback. run() casts the
 * stored renderer to PlayerTextureRender and calls invokeMixedConfigParam for type 0. For any
 * other type it casts the renderer to VideoEffectRenderImpl and calls dispatchMixedConfigParam
 * with the same config, callback and value.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

public final class PlayerMixedConfigTask implements Runnable {

        public final int type;
        /**
         * Holds the renderer as Object; its runtime class must match the type, or the cast in
         * run() throws ClassCastException.
         */
        public final Object remderer;
        public final EffectInfo.MixedConfig mixedConfig;
        public final OnHandleCallback callback;
        public final float value;

        public PlayerMixedConfigTask(Object renderer, EffectInfo.MixedConfig mixedConfig, OnHandleCallback callback, float value, int type) {
            this.type = type;
            this.remderer = renderer;
            this.mixedConfig = mixedConfig;
            this.callback = callback;
            this.value = value;
        }

        @Override
        public final void run() {
            switch(this.type) {
                case 0:
                    PlayerTextureRender.invokeMixedConfigParam((PlayerTextureRender) this.remderer, this.mixedConfig, this.callback, this.value);
                    break;
                default:
                    VideoEffectRenderImpl.dispatchMixedConfigParam((VideoEffectRenderImpl) this.remderer, this.mixedConfig, this.callback, this.value);
            }
        }
    }

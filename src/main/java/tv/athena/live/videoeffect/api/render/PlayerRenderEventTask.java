/*
 * Defers one of two render-event callbacks on a PlayerTextureRender; the order of the constructor
 * arguments, not a parameter, sets the type. Renderer-first gives type 1, which run() routes to
 * invokeEventHandler through the default branch. Handler-first gives type 0, which goes to
 * invokeRenderEventCallback. Both calls receive the handler first and the renderer second.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler;

/**
 * 播放器渲染信息获取逻辑
 */
public final class PlayerRenderEventTask implements Runnable {

        public final int type;
        public final PlayerTextureRender renderer;
        public final AbsRenderEventHandler handler;

        /**
         * For example, new PlayerRenderEventTask(render, handler) sets type 1, so run() ends in
         * invokeEventHandler.
         */
        public PlayerRenderEventTask(PlayerTextureRender Render, AbsRenderEventHandler handler) {
            this.type = 1;
            this.renderer = Render;
            this.handler = handler;
        }

        public PlayerRenderEventTask(AbsRenderEventHandler handler, PlayerTextureRender Render) {
            this.type = 0;
            this.handler = handler;
            this.renderer = Render;
        }

        @Override
        public final void run() {
            switch(this.type) {
                case 0:
                    PlayerTextureRender.invokeRenderEventCallback(handler, this.renderer);
                    break;
                default:
                    PlayerTextureRender.invokeEventHandler(handler, this.renderer);
                    break;
            }
        }
    }

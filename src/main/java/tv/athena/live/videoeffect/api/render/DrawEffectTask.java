/*
 * Carries a render event handler and an OrangeFilter frame to a later run(), where the type picks
 * which drawing listener's notifyDrawEnd gets them. Type 0 goes to
 * PlayerTextureRender$mDrawEffectListener$1, and any other value goes to
 * VideoEffectRenderImpl$mDrawEffectListener$1.
 */
package tv.athena.live.videoeffect.api.render;

import com.cydaria.OrangeFilter;

import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler;

/**
 * 绘制操作监听逻辑
 */
public final class DrawEffectTask implements Runnable {
        public final int type;
        public final AbsRenderEventHandler handler;
        /**
         * Stored by reference and passed on only when run() executes, so the frame must still
         * describe the drawn frame at that time.
         */
        public final OrangeFilter.OFP_FrameData frame;

        public DrawEffectTask(AbsRenderEventHandler handler, OrangeFilter.OFP_FrameData frame, int type) {
            this.type = type;
            this.handler = handler;
            this.frame = frame;
        }

        @Override
        public final void run() {
            switch (this.type) {
                case 0:
                    PlayerTextureRender$mDrawEffectListener$1.notifyDrawEnd(handler, frame);
                    break;
                default:
                    VideoEffectRenderImpl$mDrawEffectListener$1.notifyDrawEnd(handler, frame);
                    break;
            }
        }
    }

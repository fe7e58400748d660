/*
 * Wraps one deferred call as a Runnable so it can be handed to any executor or queue that takes
 * Runnables. The int type picks the target when run() executes: 0 applies a face-area value to a
 * NegativeFeedbackIdentifierImpl, and every other value passes the same float to
 * TextStickerRenderImpl's scale-ratio dispatch.
 */
package tv.athena.live.videoeffect.api.identifier.negative;

import tv.athena.live.videoeffect.api.render.TextStickerRenderImpl;

public final class NegativeFeedbackTask implements Runnable {

        public final int type;
        /**
         * Kept as Object so one task fits both targets; its runtime class must be the one run()
         * casts to for the stored type, or a ClassCastException is thrown when the task runs.
         */
        public final Object receiver;
        public final float param;

        public NegativeFeedbackTask(Object receiver, float param, int type) {
            this.type = type;
            this.receiver = receiver;
            this.param = param;
        }


        @Override
        public final void run() {
            switch (type) {
                case 0:
                    NegativeFeedbackIdentifierImpl.applyFaceAreaTask((NegativeFeedbackIdentifierImpl) receiver, param);
                    break;
                default:
                    TextStickerRenderImpl.dispatchScaleRatio((TextStickerRenderImpl) receiver, param);
                    break;
            }
        }
    }

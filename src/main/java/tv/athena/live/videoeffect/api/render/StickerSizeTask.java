/*
 * Defers a call with two floats to one of four targets chosen by type. Type 0 treats the receiver
 * as an IDynamicStickerRender.IStickerSizeCallback and hands it to invokeStickerSizeCallback.
 * Types 1, 2 and any other value apply a pending position on MultiTextStickerRenderImpl,
 * MultiTextStickerRenderImplV2 and TextStickerRenderImpl, in that order.
 */
package tv.athena.live.videoeffect.api.render;

public final class StickerSizeTask implements Runnable {
    public final Object receiver;
    public final float param0;
    public final float param1;
    public final int type;

    /**
     * The receiver comes last in this argument list, after the type. Its class must match what
     * run() casts it to for that type.
     */
    public StickerSizeTask(float param0, float param1, int type, Object receiver) {
        this.type = type;
        this.receiver = receiver;
        this.param0 = param0;
        this.param1 = param1;
    }


    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                DynamicStickerRenderImpl.invokeStickerSizeCallback((IDynamicStickerRender.IStickerSizeCallback) receiver, param0, param1);
                break;
            case 1:
                MultiTextStickerRenderImpl.applyTextPositionPending((MultiTextStickerRenderImpl) receiver, param0, param1);
                break;
            case 2:
                MultiTextStickerRenderImplV2.applyPendingPosition((MultiTextStickerRenderImplV2) receiver, param0, param1);
                break;
            default:
                TextStickerRenderImpl.dispatchUpdatePosition((TextStickerRenderImpl) receiver, param0, param1);
                break;
        }
    }
}

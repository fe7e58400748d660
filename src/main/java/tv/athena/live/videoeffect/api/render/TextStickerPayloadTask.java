/*
 * Defers a call that takes a receiver, a float and a second object whose meaning depends on type.
 * Type 0 sends a PlayerTextureRender, an OnHandleCallback and the float to invokeMixedParamValue.
 * Type 1 sends a TextStickerRenderImpl, the float and an EffectInfo to dispatchScale. Any other
 * type sends a VideoEffectRenderImpl, the callback and the float to dispatchMixedParam.
 */
package tv.athena.live.videoeffect.api.render;

import tv.athena.live.videoeffect.api.EffectInfo;
import tv.athena.live.videoeffect.api.callback.OnHandleCallback;

/**
 * 视频贴纸的参数处理逻辑
 * */
public final class TextStickerPayloadTask implements Runnable {

    public final int type;
    public final Object receiver;
    /**
     * Kept as Object because it holds either a callback or an EffectInfo; run() casts it according
     * to type.
     */
    public final Object info;
    public final float param;

    /**
     * This constructor puts a callback into info, so the type passed should not be 1, because
     * run() casts info to EffectInfo for type 1.
     */
    public TextStickerPayloadTask(Object receiver, OnHandleCallback info, float param, int type) {
        this.type = type;
        this.receiver = receiver;
        this.info = info;
        this.param = param;
    }

    /**
     * Always sets type 1, so tasks built with it reach dispatchScale with the EffectInfo.
     */
    public TextStickerPayloadTask(TextStickerRenderImpl receiver, float param, EffectInfo info) {
        type = 1;

        this.receiver = receiver;
        this.param = param;
        this.info = info;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                PlayerTextureRender.invokeMixedParamValue((PlayerTextureRender) this.receiver, (OnHandleCallback) this.info, this.param);
                break;
            case 1:
                TextStickerRenderImpl.dispatchScale((TextStickerRenderImpl) this.receiver, this.param, (EffectInfo) this.info);
                break;
            default:
                VideoEffectRenderImpl.dispatchMixedParam((VideoEffectRenderImpl) this.receiver, (OnHandleCallback) this.info, this.param);
                break;
        }
    }
}

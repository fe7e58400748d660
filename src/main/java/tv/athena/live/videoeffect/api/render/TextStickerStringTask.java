/*
 * Defers applying text stickers. Each task holds an EffectInfo, a renderer, and three Serializable
 * values for sticker ids, directions and texts. For types 0 and 1, run() treats the three values
 * as String arrays and calls applyMultiTextSticker on MultiTextStickerRenderImpl or
 * applyTextStickers on MultiTextStickerRenderImplV2. Any other type treats them as single Strings
 * and calls dispatchApplyTextSticker on TextStickerRenderImpl.
 */
package tv.athena.live.videoeffect.api.render;

import java.io.Serializable;

import tv.athena.live.videoeffect.api.EffectInfo;

/**
 * 视频贴纸操作逻辑
 */
public final class TextStickerStringTask implements Runnable {

    public final int type;
    public final EffectInfo info;
    /**
     * Serializable is a supertype of both String and String[], so one field holds either form; it
     * must be a String[] for types 0 and 1 and a String for any other type.
     */
    public final Serializable stickerId;
    public final Serializable direction;
    public final Serializable text;
    public final VideoEffectRenderImpl receiver;

    /**
     * The renderer's runtime class must match the cast that run() picks by type, or a
     * ClassCastException is thrown when the task runs.
     */
    public TextStickerStringTask(VideoEffectRenderImpl receiver, EffectInfo info0, Serializable stickerId, Serializable direction, Serializable text, int type) {
        this.type = type;
        this.receiver = receiver;
        this.info = info0;
        this.stickerId = stickerId;
        this.direction = direction;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                MultiTextStickerRenderImpl.applyMultiTextSticker((MultiTextStickerRenderImpl) this.receiver, this.info, (String[]) this.stickerId, (String[]) this.direction, (String[]) this.text);
                break;
            case 1:
                MultiTextStickerRenderImplV2.applyTextStickers((MultiTextStickerRenderImplV2) this.receiver, this.info, (String[]) this.stickerId, (String[]) this.direction, (String[]) this.text);
                break;
            default:
                TextStickerRenderImpl.dispatchApplyTextSticker((TextStickerRenderImpl) this.receiver, this.info, (String) this.stickerId, (String) this.direction, (String) this.text);
                break;
        }
    }
}

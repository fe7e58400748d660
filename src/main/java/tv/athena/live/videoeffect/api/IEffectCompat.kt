package tv.athena.live.videoeffect.api

import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * The return type is nullable, so callers must handle no render being created.
 */
interface IEffectCompat {
    /**
     * @param renderName String, 渲染名称
     * @return IVideoEffectRender?
     */
    fun createCompatibleDynamicStickerRender(renderName: String = ""): IVideoEffectRender?
}

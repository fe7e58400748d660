/*
 * Hands out compatible dynamic sticker renders for one engine. Each call builds a new
 * OldYYDynamicStickerRenderImpl over that engine, unless the engine has already been destroyed.
 */
package tv.athena.live.videoeffect.compat

import tv.athena.live.videoeffect.api.IEffectCompat
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * IEffectCompat 的实现
 *
 * @param engine BaseVideoEffectEngine
 */
class EffectCompatImpl(val engine: BaseVideoEffectEngine) : IEffectCompat {
  companion object {
    const val TAG = "EffectCompatImpl"
  }

  override fun createCompatibleDynamicStickerRender(renderName: String): IVideoEffectRender? {
    // A destroyed engine yields null instead of a render, so callers must handle a null result.
    if (engine.isDestroyed()) {
      LogWrapper.logInfo(TAG, "createCompatibleDynamicStickerRender: ignore, engine destroy")
      return null
    }
    return OldYYDynamicStickerRenderImpl(renderName, engine)
  }
}

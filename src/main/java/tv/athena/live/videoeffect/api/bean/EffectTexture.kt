/*
 * Describes a GL texture by id, target, format and size, with a frame index that defaults to 0.
 */
package tv.athena.live.videoeffect.api.bean

data class EffectTexture(val textureId: Int,
                         val target: Int,
                         val format: Int,
                         val width: Int,
                         val height: Int,
                         val frameIndex: Long = 0)

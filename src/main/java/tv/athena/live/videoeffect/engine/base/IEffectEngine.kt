package tv.athena.live.videoeffect.engine.base

/**
 * The engine-wide settings that the video effect service passes on, besides the per-effect calls of
 * [BaseVideoEffectEngine].
 */
interface IEffectEngine {
    fun setMirrorEnable(enable: Boolean)

    fun setOfpDetectMode(mode: Int)

    fun setVenusModelDir(dir: String)
}

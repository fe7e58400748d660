package tv.athena.live.videoeffect.api

/**
 * The host's logger for the effect engine.
 */
interface IEffectLog {
    fun i(tag: String, msg: String)
    fun w(tag: String, msg: String)
    fun e(tag: String, msg: String)
    fun e(tag: String, msg: String, tr: Throwable?)
}

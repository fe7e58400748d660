package tv.athena.live.videoeffect.api.callback

/**
 * The result of a job that the engine ran on its GL thread (null when it failed).
 */
interface IGLHandleResultCallback<T> {
    fun onResult(t: T?)
}

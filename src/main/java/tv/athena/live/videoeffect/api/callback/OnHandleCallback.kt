package tv.athena.live.videoeffect.api.callback

/**
 * Tells whether a parameter change reached the effect on the GL thread.
 */
interface OnHandleCallback {
    fun onResult(result: Boolean)
}

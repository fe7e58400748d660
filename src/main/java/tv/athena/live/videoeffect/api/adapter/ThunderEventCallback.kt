package tv.athena.live.videoeffect.api.adapter

/**
 * Told when the camera preview starts and stops.
 */
interface ThunderEventCallback {
    fun onStartPreview()
    fun onStopPreview()
}

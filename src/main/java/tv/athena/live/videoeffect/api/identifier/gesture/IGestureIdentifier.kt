package tv.athena.live.videoeffect.api.identifier.gesture

/**
 * Detects hand gestures in the camera frames.
 */
interface IGestureIdentifier {
    fun enableIdentify(enable: Boolean)
    fun isEnableIdentify(): Boolean
    fun setIdentifyInterval(intervalSecond: Double)
}

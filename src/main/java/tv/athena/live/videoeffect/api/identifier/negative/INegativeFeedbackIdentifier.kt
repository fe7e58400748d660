package tv.athena.live.videoeffect.api.identifier.negative

/**
 * Detects bad results (blur, a face too small or cut off) in the rendered frames.
 */
interface INegativeFeedbackIdentifier {
    fun enableIdentify(enable: Boolean)
    fun isEnableIdentify(): Boolean
    fun setFaceArea(area: Float)
    fun setFaceCountOptEnable(enable: Boolean)
    fun setIdentifyInterval(intervalSecond: Double)
    fun setIdentifyListener(listener: INegativeFeedbackListener?)
}

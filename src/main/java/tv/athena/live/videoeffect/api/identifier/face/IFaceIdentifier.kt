package tv.athena.live.videoeffect.api.identifier.face

/**
 * Detects faces in the camera frames at the set interval.
 */
interface IFaceIdentifier {
    fun enableIdentify(enable: Boolean)
    fun isEnableIdentify(): Boolean
    fun setIdentifyInterval(intervalSecond: Double)
    fun setFaceIdentifyListener(listener: IFaceIdentifierListener?)
}

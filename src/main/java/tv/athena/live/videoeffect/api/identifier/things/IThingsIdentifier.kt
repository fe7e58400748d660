/*
 * Sets out object detection on camera frames: an on/off switch, the interval between identified
 * frames, and a results listener.
 */
package tv.athena.live.videoeffect.api.identifier.things

/**
 * Detects objects in the camera frames.
 */
interface IThingsIdentifier {
    fun enableIdentify(enable: Boolean)
    fun isEnableIdentify(): Boolean
    fun setIdentifyInterval(intervalSecond: Double)
    fun setThingsIdentifyListener(listener: ThingsIdentifierListener?)
}

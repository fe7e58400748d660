package tv.athena.live.videoeffect.api.identifier.custom

/**
 * Hands the engine's detection data of the kinds asked for (OR-ed type flags) to its listeners.
 */
interface ICustomOriginIdentifier {
    fun addIdentifyType(identifyType: Int)
    fun enableIdentify(enable: Boolean)
    fun isEnableIdentify(): Boolean
    fun setCustomOriginListener(listener: ICustomOriginIdentifierListener?)
    fun setIdentifyInterval(intervalSecond: Double)
}

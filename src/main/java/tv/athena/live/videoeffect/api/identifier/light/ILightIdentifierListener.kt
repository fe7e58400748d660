package tv.athena.live.videoeffect.api.identifier.light

/**
 * Receives the lighting class of the scene.
 */
interface ILightIdentifierListener {
    fun onIdentifyLight(lightType: Int)
}

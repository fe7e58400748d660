package tv.athena.live.videoeffect.api.identifier.custom

import tv.athena.live.videoeffect.api.FrameDataWrapper

/**
 * Receives the engine's raw detection data of each identified frame.
 */
interface ICustomOriginIdentifierListener {
    fun onIdentifyCustomData(frameDataWrapper: FrameDataWrapper)
}

package tv.athena.live.videoeffect.api

import tv.athena.live.videoeffect.api.bean.OfpPlayerTextureFrame

/**
 * The player's texture callbacks that the player effect engine draws on.
 */
interface IPlayerTextureListener {
    fun onInit()
    fun onFrameConfig(textureFrame: OfpPlayerTextureFrame?)
    fun onFrameDraw(videoTextureFrame: OfpPlayerTextureFrame?)
    fun onDestroy()
}

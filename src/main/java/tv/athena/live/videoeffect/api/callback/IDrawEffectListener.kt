package tv.athena.live.videoeffect.api.callback

import com.cydaria.OrangeFilter

/**
 * A render's view of the engine's draw loop: which render and order it is, and what each frame gave.
 */
interface IDrawEffectListener {
    fun getRenderName(): String
    fun getRenderIndex(): Int
    fun onDrawResult(result: Int)
    fun onDrawDirectionChanged(width: Int, height: Int)
    fun onOfpFrameData(frameData: OrangeFilter.OFP_FrameData)
}

val IDrawEffectListener.renderName: String get() = getRenderName()
val IDrawEffectListener.renderIndex: Int get() = getRenderIndex()

/*
 * Hands the engine's light-classifier type from each identified frame to the listener. With no
 * listener set, identified frames are read and dropped.
 */
package tv.athena.live.videoeffect.api.identifier.light

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.IntervalIdentifyProcessor
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/** Classifies the lighting of the camera frames and tells its listener the class. */
class LightIdentifierImpl(engine: BaseVideoEffectEngine) : IntervalIdentifyProcessor(engine, "LightIdentifierImpl"), ILightIdentifier {

    private var listener: ILightIdentifierListener? = null

    /**
     * The identify type this processor reports to its base class.
     */
    override fun getIdentifyType() = 131072

    override fun identify(data: OrangeFilter.OFP_FrameData) {
        listener?.onIdentifyLight(data.lightClassifier.type)
    }

    override fun setLightIdentifyListener(listener: ILightIdentifierListener?) {
        this.listener = listener
    }
}

/*
 * Registers for the engine's gesture data like the other interval identifiers. Its identify only
 * logs each identified frame's gesture data and passes nothing to a listener.
 */
package tv.athena.live.videoeffect.api.identifier.gesture

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.IntervalIdentifyProcessor
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/** Turns on hand-gesture detection, which gesture effects react to inside the engine. */
class GestureIdentifierImpl(engine: BaseVideoEffectEngine) : IntervalIdentifyProcessor(engine, TAG), IGestureIdentifier {

    companion object {
        private const val TAG = "GestureIdentifierImpl"
    }

    /**
     * The identify type this processor reports to its base class.
     */
    override fun getIdentifyType() = 2

    override fun identify(data: OrangeFilter.OFP_FrameData) {
        LogWrapper.logInfo(TAG, "gestures in frame: ${data.gestureFrameDataArr}")
    }
}

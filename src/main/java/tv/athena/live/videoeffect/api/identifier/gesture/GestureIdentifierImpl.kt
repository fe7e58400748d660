package tv.athena.live.videoeffect.api.identifier.gesture

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * Turns on hand-gesture detection, which gesture effects react to inside the engine. While enabled, it is one of the engine's identify processors and reads each frame's data, at most once
 * per interval.
 */
class GestureIdentifierImpl(private val engine: BaseVideoEffectEngine) : AbsIdentifyProcessor(engine), IGestureIdentifier {

    companion object {
        private const val TAG = "GestureIdentifierImpl"
        private const val DEFAULT_INTERVAL_SECOND = 1.0
    }

    @Volatile
    private var enabled = false
    private var intervalSecond = DEFAULT_INTERVAL_SECOND
    private var lastIdentifyTime = 0L

    override fun getIdentifyType() = 2

    override fun onFrameData(data: OrangeFilter.OFP_FrameData) {
        if (!enabled || (System.currentTimeMillis() - lastIdentifyTime).toDouble() < intervalSecond * 1000) return
        lastIdentifyTime = System.currentTimeMillis()
        LogWrapper.logInfo(TAG, "gestures in frame: ${data.gestureFrameDataArr}")
    }

    override fun enableIdentify(enable: Boolean) {
        LogWrapper.logInfo(TAG, "enableIdentify from $enabled to $enable")
        enabled = enable
        postOperation(buildKey(TAG, "enableIdentify"), Runnable {
            if (enable) engine.addIdentifyProcessor(this) else engine.removeIdentifyProcessor(this)
        })
    }

    override fun isEnableIdentify() = enabled

    override fun setIdentifyInterval(intervalSecond: Double) {
        this.intervalSecond = intervalSecond
    }

}

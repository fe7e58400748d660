package tv.athena.live.videoeffect.api.identifier.light

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * Classifies the lighting of the camera frames and tells its listener the class. While enabled, it is one of the engine's identify processors and reads each frame's data, at most once
 * per interval.
 */
class LightIdentifierImpl(private val engine: BaseVideoEffectEngine) : AbsIdentifyProcessor(engine), ILightIdentifier {

    companion object {
        private const val TAG = "LightIdentifierImpl"
        private const val DEFAULT_INTERVAL_SECOND = 1.0
    }

    @Volatile
    private var enabled = false
    private var intervalSecond = DEFAULT_INTERVAL_SECOND
    private var lastIdentifyTime = 0L

    private var listener: ILightIdentifierListener? = null

    override fun getIdentifyType() = 131072

    override fun onFrameData(data: OrangeFilter.OFP_FrameData) {
        if (!enabled || (System.currentTimeMillis() - lastIdentifyTime).toDouble() < intervalSecond * 1000) return
        lastIdentifyTime = System.currentTimeMillis()
        listener?.onIdentifyLight(data.lightClassifier.type)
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

    override fun setLightIdentifyListener(listener: ILightIdentifierListener?) {
        this.listener = listener
    }
}

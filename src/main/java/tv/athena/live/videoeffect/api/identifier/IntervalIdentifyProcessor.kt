/*
 * Base for the identifiers that read the engine's per-frame detection data. enableIdentify sets a
 * volatile flag at once and posts the matching add or remove of this processor on the engine. The
 * engine then calls onFrameData each frame, and identify runs only when enabled and the interval
 * has passed.
 */
package tv.athena.live.videoeffect.api.identifier

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * An identifier that, while enabled, is one of the engine's identify processors and reads each frame's data, at most once
 * per interval (identify).
 */
abstract class IntervalIdentifyProcessor(private val engine: BaseVideoEffectEngine, private val tag: String) :
    AbsIdentifyProcessor(engine) {

    /**
     * Volatile, so that onFrameData sees a change made by enableIdentify from another thread.
     */
    @Volatile
    private var enabled = false
    private var intervalSecond = 1.0
    /**
     * Starts at 0, so the first frame after enabling always passes the interval check.
     */
    private var lastIdentifyTime = 0L

    protected abstract fun identify(data: OrangeFilter.OFP_FrameData)

    override fun onFrameData(data: OrangeFilter.OFP_FrameData) {
        // With intervalSecond 1.0 and frames every 33 ms, about one frame in 30 reaches identify.
        if (!enabled || (System.currentTimeMillis() - lastIdentifyTime).toDouble() < intervalSecond * 1000) return
        lastIdentifyTime = System.currentTimeMillis()
        identify(data)
    }

    fun enableIdentify(enable: Boolean) {
        LogWrapper.logInfo(tag, "enableIdentify from $enabled to $enable")
        enabled = enable
        // The flag changes at once, but registration with the engine goes through postOperation
        // under a key built from the tag.
        postOperation(buildKey(tag, "enableIdentify"), Runnable {
            if (enable) engine.addIdentifyProcessor(this) else engine.removeIdentifyProcessor(this)
        })
    }

    fun isEnableIdentify() = enabled

    fun setIdentifyInterval(intervalSecond: Double) {
        this.intervalSecond = intervalSecond
    }
}

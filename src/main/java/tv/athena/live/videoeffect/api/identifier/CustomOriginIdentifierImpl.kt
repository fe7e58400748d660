/*
 * Forwards frame data to a custom listener, gated by an enabled flag and a minimum time between
 * accepted frames. Enabling sets the flag at once, but registering or unregistering the processor
 * with the engine happens later, in an operation posted to the GL handler. Each accepted frame is
 * wrapped once per listener and delivered in list order. Identify types accumulate as a bitmask.
 */
package tv.athena.live.videoeffect.api.identifier

import com.cydaria.OrangeFilter
import java.util.concurrent.CopyOnWriteArrayList
import tv.athena.live.videoeffect.api.FrameDataWrapper
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifier
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifierListener
import tv.athena.live.videoeffect.api.util.CountTrigger
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

class CustomOriginIdentifierImpl constructor(val engine: BaseVideoEffectEngine) :
    AbsIdentifyProcessor(engine), ICustomOriginIdentifier {

    companion object {
        private const val TAG = "CustomOriginIdentifierImpl"

        private fun registerOrUnregister(enable: Boolean, impl: CustomOriginIdentifierImpl) {
            if (enable) {
                impl.engine.addIdentifyProcessor(impl)
            } else {
                impl.engine.removeIdentifyProcessor(impl)
            }
        }

        fun applyEnableIdentify(enable: Boolean, impl: CustomOriginIdentifierImpl) {
            registerOrUnregister(enable, impl)
        }

        private const val DEFAULT_INTERVAL_SECOND = 1.0
    }

    /**
     * Bitmask of requested types; types can only be added, and adding one again leaves it
     * unchanged.
     */
    private var identifyTypes = 0
    private var originListener: ICustomOriginIdentifierListener? = null
    /**
     * Starts at 0, so the very first frame passes the interval check.
     */
    private var lastIdentifyTime = 0L
    /**
     * Volatile, so a write from one thread is visible to frame reads on another.
     */
    @Volatile
    private var identifyEnabled = false

    /**
     * Copy-on-write, so replacing the listener does not disturb a delivery loop that is already
     * iterating its snapshot.
     */
    private val listeners = CopyOnWriteArrayList<ICustomOriginIdentifierListener>()
    private val trigger: CountTrigger = CountTrigger(240)

    private var identifyInterval = DEFAULT_INTERVAL_SECOND

    override fun addIdentifyType(identifyType: Int) {
        identifyTypes = identifyTypes or identifyType
        LogWrapper.logInfo(
            TAG,
            "addIdentifyType :$identifyType" + ", total:" + identifyTypes
        )
    }

    override fun getIdentifyType(): Int {
        return identifyTypes
    }

    override fun onFrameData(data: OrangeFilter.OFP_FrameData) {
        if (!identifyEnabled) return
        val currentTime = System.currentTimeMillis()
        // With an interval of 1.0, a frame 600 ms after the last accepted one is dropped and a
        // frame 1000 ms after it is accepted; an interval of 0 or less lets frames through.
        if (currentTime - lastIdentifyTime < identifyInterval * 1000) {
            return
        }
        lastIdentifyTime = System.currentTimeMillis()
        // When the trigger reports true, the current listeners are logged; delivery below happens
        // either way.
        if (trigger.isTrigger()) {
            LogWrapper.logInfo(TAG, "onIdentify trigger")
            for (listener in listeners) {
                LogWrapper.logInfo(TAG, "onIdentify listener = $listener")
            }
        }
        for (listener in listeners) {
            listener.onIdentifyCustomData(FrameDataWrapper(data))
        }
    }

    override fun enableIdentify(enable: Boolean) {
        LogWrapper.logInfo(TAG, "setEnableIdentify from $identifyEnabled to $enable")
        identifyEnabled = enable
        // The key includes the enable value, so enable and disable operations get distinct keys.
        postOperation(buildKey("CustomOriginIdentifierImpl_enableIdentify", enable),
            Runnable { applyEnableIdentify(enable, this@CustomOriginIdentifierImpl) }
        )
    }

    override fun isEnableIdentify(): Boolean {
        return identifyEnabled
    }

    override fun setCustomOriginListener(listener: ICustomOriginIdentifierListener?) {
        LogWrapper.logInfo(
            TAG, "setCustomOriginListener:$listener" + ", this listener:$originListener"
        )
        // A new listener replaces the current one, and null clears it.
        originListener?.let { listeners.remove(it) }
        originListener = listener
        if (listener != null) {
            listeners.add(listener)
        }
    }

    override fun setIdentifyInterval(intervalSecond: Double) {
        LogWrapper.logInfo(TAG, "setIdentifyInterval intervalSecond $intervalSecond")
        // Takes effect on the next frame; the value is not range-checked.
        identifyInterval = intervalSecond
    }

}

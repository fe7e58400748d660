/*
 * Reads throttled per-frame blur, orientation-score and face-corner results from OrangeFilter
 * frame data and passes them to a listener. It also pushes face-area, interval and blur-threshold
 * settings into the effect engine. Each setter stores its value locally at once and hands the
 * engine-side change to postOperation as a Runnable. Enabling registers the processor with the
 * engine and queues the default parameters; disabling unregisters it. onFrameData returns early
 * unless the processor is enabled and at least intervalSecond has passed, then updates one reused
 * NegativeFeedbackData.
 */
package tv.athena.live.videoeffect.api.identifier.negative

import com.cydaria.OrangeFilter
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.api.util.CountTrigger
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackListener.NegativeFeedbackData

class NegativeFeedbackIdentifierImpl(private val engine: BaseVideoEffectEngine) :
    AbsIdentifyProcessor(engine), INegativeFeedbackIdentifier {

    companion object {
        private const val TAG = "NegativeFeedbackIdentifierImpl"

        /**
         * Converted to milliseconds both for the local frame gate and for the engine interval key,
         * so 1.0 means 1000 ms.
         */
        private const val DEFAULT_INTERVAL_SECOND = 1.0

        private const val DEFAULT_FACE_AREA = 0.1F

        /**
         * No setter changes this value, and only applyDefaultParams pushes it to the engine.
         */
        private const val DEFAULT_THRESHOLD = 150//模糊度检测阈值

        private fun applyEnableIdentifyTask(enable: Boolean, processor: NegativeFeedbackIdentifierImpl) {
            applyEnableIdentify(enable, processor)
        }

        private fun applyDefaultParamsTask(processor: NegativeFeedbackIdentifierImpl) {
            applyDefaultParams(processor)
        }

        private fun applyFaceAreaTask(processor: NegativeFeedbackIdentifierImpl, faceArea: Float) {
            applyFaceArea(processor, faceArea)
        }

        /**
         * Runs from the posted Runnable. On enable it first queues a push of the default params,
         * which reads faceArea and intervalSecond as they are when it runs, then adds the
         * processor to the engine.
         */
        private fun applyEnableIdentify(enable: Boolean, processor: NegativeFeedbackIdentifierImpl) {
            if (enable) {
                processor.scheduleDefaultParams()
                processor.engine.addIdentifyProcessor(processor)
            } else {
                processor.engine.removeIdentifyProcessor(processor)
            }
        }

        /**
         * Pushes all three engine settings from the processor's current fields, so values set
         * while disabled still reach the engine on the next enable. The interval is truncated to
         * whole milliseconds, e.g. 1.25 s becomes 1250 and 0.0004 s becomes 0.
         */
        private fun applyDefaultParams(processor: NegativeFeedbackIdentifierImpl) {
            val engine = processor.engine

            //设置人脸大小阈值
            engine.setFloatConfig(OrangeFilter.OFP_CONFIGKEY_JUDGE_THRESHOLD_RATIO, processor.faceArea)

            //设置间隔时间
            engine.setIntConfig(OrangeFilter.OFP_CONFIGKEY_CORNER_DETECT_INTERVAL_MILLISECOND, (processor.intervalSecond * 1000).toInt())

            //设置模糊度检测阈值
            engine.setIntConfig(OrangeFilter.OFP_CONFIGKEY_BLUR_DETECT_THRSHOLD, DEFAULT_THRESHOLD)
        }

        private fun applyFaceArea(processor: NegativeFeedbackIdentifierImpl, faceArea: Float) {
            processor.engine.setFloatConfig(OrangeFilter.OFP_CONFIGKEY_JUDGE_THRESHOLD_RATIO, faceArea)
        }

        /**
         * Engine-side half of setIdentifyInterval, using the same seconds-to-milliseconds
         * truncation as applyDefaultParams.
         */
        private fun applyIdentifyInterval(processor: NegativeFeedbackIdentifierImpl, intervalSecond: Double) {
            val engine = processor.engine
            engine.setIntConfig(OrangeFilter.OFP_CONFIGKEY_CORNER_DETECT_INTERVAL_MILLISECOND, (intervalSecond * 1000).toInt())
        }
    }

    private var listener: INegativeFeedbackListener? = null

    /**
     * enableIdentify writes this before the engine registration runs. onFrameData drops frames as
     * soon as it is false, even if the engine has not yet removed the processor.
     */
    @Volatile
    private var enabled = false

    private var intervalSecond = DEFAULT_INTERVAL_SECOND

    private var faceArea = DEFAULT_FACE_AREA

    /**
     * When true, facePosition takes the corner result only if exactly one face was detected and
     * reports 0 otherwise. This flag is never sent to the engine.
     */
    private var faceCountOptEnable :Boolean = true

    private val logTrigger = CountTrigger(120)

    /**
     * The same instance is reused for every callback. If a field's source array is null in a
     * frame, that field keeps its earlier value, or -1 before any frame set it.
     */
    private val negativeFeedbackData by lazy {
        NegativeFeedbackData(-1, -1F, -1)
    }

    private var lastTriggerTime = 0L

    /**
     * Checks and advances the throttle in one step; lastTriggerTime becomes now only when it
     * returns true. With a 1.0 s interval, a frame 1500 ms after the last accepted one passes, and
     * a frame 300 ms after that is dropped.
     */
    private fun shouldIdentifyNow() : Boolean = ((System.currentTimeMillis() - lastTriggerTime).toDouble() >= intervalSecond * 1000).also { ret ->
        if (ret) {
            lastTriggerTime = System.currentTimeMillis()
        }
    }

    private fun scheduleDefaultParams() {
        postOperation(
            buildKey("setDefaultParam"),
            Runnable {
                applyDefaultParamsTask(this)
            }
        )
    }

    override fun getIdentifyType() = -536870912

    override fun onFrameData(frameData: OrangeFilter.OFP_FrameData) {
        // enabled is checked first, so the throttle timestamp does not advance while the processor
        // is disabled.
        if (!enabled || !shouldIdentifyNow()) {
            return
        }

        frameData.orientationDataArr?.let {
            negativeFeedbackData.detectionScore = it.score
        }
        frameData.blurDataArr?.let {
            //是否模糊
            negativeFeedbackData.fuzzyType = it.ret
        }
        // With faceCountOptEnable off the corner result is always copied; with it on, zero or
        // several faces give 0.
        frameData.cornerDataArr?.let {
            if (faceCountOptEnable) {
                if (frameData.faceFrameDataArr.faceCount == 1){//有且仅当前景检测出1个主播人脸
                    negativeFeedbackData.facePosition = it.ret
                }else {
                    negativeFeedbackData.facePosition = 0
                }
            }else {
                negativeFeedbackData.facePosition = it.ret
            }
        }

        if (logTrigger.isTrigger()) {
            LogWrapper.logError(TAG, "identifyOnFrame: $negativeFeedbackData}")
        }

        // The listener receives the shared mutable object, so anything it keeps will show later
        // frames' values.
        listener?.onIdentifyNegativeFeedback(negativeFeedbackData)
    }

    override fun enableIdentify(enable: Boolean) {
        LogWrapper.logError(TAG, "setEnableIdentify from $enabled to $enable")
        // Set before posting so frame gating changes at once; the engine add or remove follows
        // when the Runnable runs, and the operation key includes enable.
        enabled = enable
        postOperation(
            buildKey("enableIdentify", enable),
            Runnable {
                applyEnableIdentifyTask(enable, this)
            }
        )
    }

    override fun isEnableIdentify() = enabled

    fun getEngine() = engine

    /**
     * applyDefaultParams also reuses this stored value on a later enable.
     */
    override fun setFaceArea(area: Float) {
        LogWrapper.logError(TAG, "setFaceArea from ${this.faceArea} to $area")
        this.faceArea = area
        postOperation(
            buildKey("setFaceArea"),
            Runnable {
                applyFaceAreaTask(this, area)
            }
        )
    }

    /**
     * Takes effect on the next processed frame only; nothing is posted to the engine.
     */
    override fun setFaceCountOptEnable(enable: Boolean) {
        faceCountOptEnable = enable
    }

    override fun setIdentifyInterval(intervalSecond: Double) {
        LogWrapper.logError(TAG, "setIdentifyInterval intervalSecond $intervalSecond")
        // The local frame gate changes at once; the engine's detect interval changes when the
        // posted operation runs.
        this.intervalSecond = intervalSecond
        postOperation(
            buildKey("setIdentifyInterval"),
            Runnable {
                applyIdentifyInterval(this, intervalSecond)
            })
    }

    override fun setIdentifyListener(listener: INegativeFeedbackListener?) {
        LogWrapper.logError(TAG, "setIdentifyListener: $listener")
        this.listener = listener
    }

}

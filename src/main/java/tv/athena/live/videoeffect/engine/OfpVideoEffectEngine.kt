/*
 * Runs the camera effects on OrangeFilter. onInit builds the context, applies the stored mirror
 * and detect-mode settings and tells the lifecycle listeners. startDrawEffect and stopDrawEffect
 * keep the attached effects sorted by render index under a lock. onDraw renders them into the
 * output texture, or copies input to output when none are drawn. When identify processors are
 * registered, each frame's detection data goes to them after drawing. onCaptureVideoFrame records
 * the preview size and answers one pending keying request. onDestroy tells the listeners, then
 * releases the context.
 */
package tv.athena.live.videoeffect.engine

import android.os.Handler
import android.os.Looper
import android.util.Size
import com.cydaria.OrangeFilter
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.EffectInitParam
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.PerformanceConfig
import tv.athena.live.videoeffect.api.bean.CaptureFrameData
import tv.athena.live.videoeffect.api.bean.EffectTexture
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import tv.athena.live.videoeffect.api.callback.ITrigger
import tv.athena.live.videoeffect.api.callback.renderIndex
import tv.athena.live.videoeffect.api.greenmatting.IKeyingRequest
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.AttachEffectWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import tv.athena.live.videoeffect.engine.base.IOfLifecycleListener
import tv.athena.live.videoeffect.engine.gl.GlHandler
import tv.athena.live.videoeffect.engine.gl.OfUtil
import tv.athena.live.videoeffect.engine.statistic.PerformanceHandler
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference

/**
 * The camera-frame effects engine over OrangeFilter: an OFP context made on the GL thread at onInit, the effects
 * attached to it in render order, and each frame drawn through them; capture frames feed the identifiers, and the
 * next camera frame answers a pending green-screen keying request.
 */
class OfpVideoEffectEngine(private val param: EffectInitParam) : BaseVideoEffectEngine() {

    companion object {
        const val TAG = "OfpVideoEffectEngine"
        /**
         * Config keys passed to setConfigBool and setConfigInt for mirroring and the detect mode.
         */
        private const val CONFIG_MIRROR = 15
        private const val CONFIG_DETECT_MODE = 101
    }

    /**
     * Reused every frame. Its effectArray holds the effects in the order of attachEffectList.
     */
    private val renderFrameData by lazy { OrangeFilter.OFP_RenderFrameData() }
    /**
     * Used only for a detection pass when no effect is drawn but identifiers are registered.
     */
    private val detectFrameData by lazy { OrangeFilter.OFP_RenderFrameData() }
    /**
     * Filled by renderFrame and handed to every identify processor.
     */
    private val frameData by lazy { OrangeFilter.OFP_FrameData() }
    private val glHandler = GlHandler()
    /**
     * Posts on the init param's event looper, or on the main looper when that is null.
     */
    private val eventHandler by lazy { Handler(param.eventLooper ?: Looper.getMainLooper()) }
    private val perfHandler by lazy { PerformanceHandler() }
    /**
     * True only after onInit built a context; set false at onDestroy.
     */
    private val runningState = MutableStateFlow(false)
    /**
     * Copy-on-write lists: the loops in onInit, onDraw and onDestroy each see a fixed snapshot
     * while other calls add or remove.
     */
    private val lifecycleListeners = CopyOnWriteArrayList<IOfLifecycleListener>()
    private val identifyProcessors = CopyOnWriteArrayList<AbsIdentifyProcessor>()
    private val attachEffectList = CopyOnWriteArrayList<AttachEffectWrapper>()
    /**
     * Held by startDrawEffect, stopDrawEffect and onDraw, so the attached list and effectArray are
     * not changed in the middle of a draw.
     */
    private val lock = Any()
    private var ofpContext: OrangeFilter.OFP_Context? = null
    private var captureTrigger: ITrigger? = null
    private var drawTrigger: ITrigger? = null
    private var detectionThreadMode = param.detectionThreadMode
    /**
     * Kept so that onInit can apply it to a context built later.
     */
    private var ofpDetectMode = param.ofpDetectMode
    /**
     * When false, onDraw only copies the input texture to the output.
     */
    private var enable = true
    private var mode = 0
    private var mirror = false
    private var destroyed = false
    private var venusModelDir: String? = null
    private var resource: String? = null
    private var previewSize: Size? = null
    /**
     * [0, 0] until the first draw. After that each draw puts a new array here.
     */
    private var textureSize = IntArray(2)
    /**
     * Atomic, so answerKeying's getAndSet(null) hands a request to exactly one frame.
     */
    private val keyingRequest = AtomicReference<IKeyingRequest?>()
    private var performanceConfig: PerformanceConfig? = null
    private var performanceEventHandler: IPerformanceEventHandler? = null

    override fun setTriggers(captureTrigger: ITrigger, drawTrigger: ITrigger) {
        this.captureTrigger = captureTrigger
        this.drawTrigger = drawTrigger
    }

    override fun setDetectionThreadMode(mode: FaceDetectionThreadMode) {
        detectionThreadMode = mode
    }

    override fun setMirrorEnable(enable: Boolean) {
        // Stored first, so onInit applies it to a context that does not exist yet.
        mirror = enable
        ofpContext?.also { OrangeFilter.setConfigBool(it, CONFIG_MIRROR, enable) }
    }

    override fun setOfpDetectMode(mode: Int) {
        ofpDetectMode = mode
        ofpContext?.also { OrangeFilter.setConfigInt(it, CONFIG_DETECT_MODE, mode) }
    }

    override fun setVenusModelDir(dir: String) {
        venusModelDir = dir
    }

    /**
     * Looks the effect up in OfUtil by its effectIdAlias; null when none is found.
     */
    private fun effectOf(info: EffectInfo) = OfUtil.getEffect(info.effectIdAlias)

    /**
     * Each parameter setter returns false when the effect is not found.
     */
    override fun setFilterBoolParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Boolean): Boolean =
        effectOf(info)?.let { OfUtil.setFilterParamBool(it, filterIndex, paramName, value) } ?: false

    override fun setFilterColorParam(info: EffectInfo, filterIndex: Int, paramName: String, value: FloatArray): Boolean =
        effectOf(info)?.let {
            // The colour's current and default value are both set to the given value.
            val color = OrangeFilter.OFP_ParamColor()
            color.`val` = value
            color.defVal = value
            color.name = paramName
            OfUtil.setFilterParamColor(it, filterIndex, paramName, color)
        } ?: false

    override fun setFilterIntParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Int): Boolean =
        effectOf(info)?.let { OfUtil.setFilterParamInt(it, filterIndex, paramName, value) } ?: false

    override fun setFilterParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Float): Boolean =
        effectOf(info)?.let { OfUtil.setFilterParamFloat(it, filterIndex, paramName, value) } ?: false

    override fun setFilterStringParam(info: EffectInfo, filterIndex: Int, paramName: String, value: String): Boolean =
        effectOf(info)?.let { OfUtil.setFilterParamString(it, filterIndex, paramName, value) } ?: false

    override fun setEnable(enable: Boolean) {
        this.enable = enable
    }

    override fun setMode(mode: Int) {
        this.mode = mode
    }

    override fun setPerformanceConfig(config: PerformanceConfig) {
        performanceConfig = config
    }

    override fun setPerformanceEventHandler(handler: IPerformanceEventHandler?) {
        performanceEventHandler = handler
    }

    override fun setMessageListener(info: EffectInfo, listener: OrangeFilter.OFPMessageListener?) {
        // Needs both a context and the effect; otherwise nothing happens.
        val ctx = ofpContext ?: return
        val effect = effectOf(info) ?: return
        OrangeFilter.setReceiveMessageCallback(ctx.nativePtr, effect.nativePtr, listener)
    }

    override fun setResource(res: String) {
        resource = res
    }

    override fun setCameraMatrix(info: EffectInfo, cameraMat: FloatArray) {
        val ctx = ofpContext ?: return
        effectOf(info)?.also { OrangeFilter.updateCameraMat(ctx, it, cameraMat) }
    }

    override fun setTrackOn(info: EffectInfo, trackOn: Boolean) {
        val ctx = ofpContext ?: return
        effectOf(info)?.also { OrangeFilter.updateTrackOn(ctx, it, trackOn) }
    }

    override fun setKeyingRequest(request: IKeyingRequest?) {
        keyingRequest.set(request)
    }

    override fun addContextLifecycleListener(listener: IOfLifecycleListener) {
        // It hears of the next context made or lost: a render registers once its effect is made in the current one.
        lifecycleListeners.addIfAbsent(listener)
    }

    override fun removeContextLifecycleListener(listener: IOfLifecycleListener) {
        lifecycleListeners.remove(listener)
    }

    override fun addIdentifyProcessor(processor: AbsIdentifyProcessor) {
        // addIfAbsent, so enabling an identifier twice does not register it twice.
        identifyProcessors.addIfAbsent(processor)
    }

    override fun removeIdentifyProcessor(processor: AbsIdentifyProcessor) {
        identifyProcessors.remove(processor)
    }

    override fun startKeying(request: IKeyingRequest) {
        // Replaces any request still pending, so only the latest one is answered.
        keyingRequest.set(request)
    }

    override fun startDrawEffect(info: EffectInfo, drawResult: IDrawEffectListener?) {
        synchronized(lock) {
            // Returning inside synchronized also releases the lock.
            val effect = effectOf(info) ?: return LogWrapper.logWarn(TAG, "startDrawEffect: no effect ${info.effectIdAlias}")
            // Starting an effect that is already attached does nothing, so it is never drawn
            // twice.
            if (attachEffectList.any { it.effect == effect }) return
            // A missing listener gives index 0. The sort in flushRenderData is stable, so indices
            // 2, 0, 1 draw in the order 0, 1, 2, and equal indices keep the order they were added
            // in.
            attachEffectList.add(AttachEffectWrapper(drawResult?.renderIndex ?: 0, effect, drawResult))
            flushRenderData()
        }
    }

    override fun loadEffect(file: EffectFile): EffectInfo? {
        // Before onInit builds a context, every load returns null.
        val ctx = ofpContext ?: return null.also { LogWrapper.logError(TAG, "loadEffect: no context, $file") }
        return OfUtil.createEffect(ctx, file)
    }

    override fun stopDrawEffect(file: EffectInfo) {
        synchronized(lock) {
            val effect = effectOf(file) ?: return
            attachEffectList.removeAll { it.effect == effect }
            flushRenderData()
        }
    }

    override fun destroyEffect(info: EffectInfo) {
        // Detached first, so the next draw no longer holds the effect when OfUtil destroys it.
        stopDrawEffect(info)
        OfUtil.destroyEffect(info.effectIdAlias)
    }

    override fun restartEffect(info: EffectInfo) {
        val ctx = ofpContext ?: return
        effectOf(info)?.also { OrangeFilter.restartEffectAnimation(ctx, it) }
    }

    override fun setEffectCompatParameter(info: EffectInfo, json: String) {
        val ctx = ofpContext ?: return
        effectOf(info)?.also { OrangeFilter.sendMessage(ctx, it, json) }
    }

    /**
     * These config setters do nothing without a context, and unlike mirror and detect mode the
     * value is not kept for onInit.
     */
    override fun setBoolConfig(key: Int, value: Boolean) {
        ofpContext?.also { OrangeFilter.setConfigBool(it, key, value) }
    }

    override fun setFloatConfig(key: Int, value: Float) {
        ofpContext?.also { OrangeFilter.setConfigFloat(it, key, value) }
    }

    override fun setIntConfig(key: Int, value: Int) {
        ofpContext?.also { OrangeFilter.setConfigInt(it, key, value) }
    }

    /**
     * Called under lock. Rebuilding both lists in the same sorted order keeps resultArray index i
     * tied to attachEffectList[i].
     */
    private fun flushRenderData() {
        val sorted = attachEffectList.sortedBy { it.renderIndex }
        attachEffectList.clear()
        attachEffectList.addAll(sorted)
        renderFrameData.effectArray.clear()
        sorted.forEach { renderFrameData.effectArray.add(it.effect) }
    }

    /**
     * Always Up, whatever the device's position.
     */
    override fun getAccDirection(): AccDirection = AccDirection.Up

    override fun getPreviewSize(): Size? = previewSize

    override fun getInitParam(): EffectInitParam = param

    override fun getMainHandler(): Handler = eventHandler

    override fun getGlHandler(): IGlHandler = glHandler

    override fun getPerformanceHandler(): PerformanceHandler = perfHandler

    /**
     * Returns the stored array itself, which holds the last drawn frame's output size.
     */
    override fun getTextureSize(): IntArray = textureSize

    override fun getRunningState(): StateFlow<Boolean> = runningState

    override fun isRunning(): Boolean = runningState.value

    override fun isDestroyed(): Boolean = destroyed

    override fun release() {
        destroyed = true
        // onDestroy runs before the lists are cleared, so the lifecycle listeners still hear of
        // the destroy.
        onDestroy()
        lifecycleListeners.clear()
        identifyProcessors.clear()
    }

    override fun onCaptureVideoFrame(frameData: CaptureFrameData) {
        // onOutputSizeChanged writes the same field, so the later of the two wins.
        previewSize = Size(frameData.yuvWidth, frameData.yuvHeight)
        if (captureTrigger?.isTrigger() == true) LogWrapper.logInfo(TAG, "capture frame ${frameData.yuvWidth}x${frameData.yuvHeight}")
        answerKeying(frameData)
    }

    /** The pending keying request takes its key colour from this NV21 frame: the whole frame's, or its point's. */
    private fun answerKeying(frame: CaptureFrameData) {
        // The context and frame data are checked before the request is taken, so a request stays
        // pending until a frame with both arrives.
        val ctx = ofpContext ?: return
        val data = frame.yuvData ?: return
        val request = keyingRequest.getAndSet(null) ?: return
        val point = request.getRequestParams()
        val key = OrangeFilter.KeyData()
        // The listener hears onStartRequest before the keying call runs.
        request.getResultListener().onStartRequest()
        // Null request params mean automatic keying over the whole frame. Otherwise point[0] and
        // point[1] give the position to sample. A null frameIndex is passed as 0.
        val result = if (point == null) {
            OrangeFilter.autoKeying(ctx.nativePtr, frame.yuvWidth, frame.yuvHeight, OrangeFilter.OFP_KEYCOLOR_FMT_NV21_FULL,
                data, data.size, frame.frameIndex ?: 0L, key)
        } else {
            OrangeFilter.manualKeying(ctx.nativePtr, point[0], point[1], frame.yuvWidth, data, frame.yuvHeight,
                OrangeFilter.OFP_KEYCOLOR_FMT_NV21_FULL, data.size, key)
        }
        LogWrapper.logInfo(TAG, "keying $request result=$result ${key.r},${key.g},${key.b} score=${key.score}")
        // The result code is only logged; the listener gets the key values whatever the result
        // was.
        request.getResultListener().onResult(key.r, key.g, key.b, key.a, key.score, point)
    }

    override fun onInit() {
        LogWrapper.logInfo(TAG, "onInit")
        // The context is built only once, so a repeated onInit reuses it. The model directory has
        // to be set before this to take effect.
        if (ofpContext == null) {
            ofpContext = OrangeFilter.createContext2(venusModelDir ?: "", OrangeFilter.OFPBuilderParam())
            ofpContext?.also { ctx ->
                OrangeFilter.setConfigBool(ctx, CONFIG_MIRROR, mirror)
                OrangeFilter.setConfigInt(ctx, CONFIG_DETECT_MODE, ofpDetectMode)
                lifecycleListeners.forEach { it.onOfContextCreate(ctx.nativePtr) }
            }
        }
        // glHandler gets a Handler on the calling thread's looper, if that thread has one.
        Looper.myLooper()?.also { glHandler.start(Handler(it)) }
        // False when context creation gave null.
        runningState.value = ofpContext != null
    }

    override fun onOutputSizeChanged(width: Int, height: Int) {
        previewSize = Size(width, height)
    }

    override fun onDraw(inputTexture: EffectTexture, outputTexture: EffectTexture) {
        // With no context, nothing is drawn and the output texture is left as it was.
        val ctx = ofpContext ?: return
        if (drawTrigger?.isTrigger() == true) LogWrapper.logInfo(TAG, "draw frame, effects=${renderFrameData.effectArray.size}")
        textureSize = intArrayOf(outputTexture.width, outputTexture.height)
        // The texture fields are copied one by one into the reused render data.
        renderFrameData.inputTexture.apply {
            width = inputTexture.width; height = inputTexture.height; format = inputTexture.format
            target = inputTexture.target; textureId = inputTexture.textureId
        }
        renderFrameData.outputTexture.apply {
            width = outputTexture.width; height = outputTexture.height; format = outputTexture.format
            target = outputTexture.target; textureId = outputTexture.textureId
        }
        // while identifiers run, each frame is also read for what they identify (faces, light, blur, ...)
        val identify = identifyProcessors.isNotEmpty()
        synchronized(lock) {
            // renderFrame also fills frameData for the identifiers; renderFrame2 only draws.
            if (enable && renderFrameData.effectArray.size > 0) {
                if (identify) OrangeFilter.renderFrame(ctx, renderFrameData, frameData) else OrangeFilter.renderFrame2(ctx, renderFrameData)
                // Results are handed out only when their count matches the attached effects; on a
                // mismatch no listener is called for that frame.
                if (renderFrameData.resultArray.size == attachEffectList.size) {
                    attachEffectList.forEachIndexed { i, w -> w.listener?.onDrawResult(renderFrameData.resultArray[i].toInt()) }
                }
            } else {
                // The input is passed straight through. If identifiers are registered, a
                // detection-only pass over the same textures then fills frameData.
                OrangeFilter.copyTexture(ctx, renderFrameData.inputTexture, renderFrameData.outputTexture)
                if (identify) {
                    detectFrameData.inputTexture = renderFrameData.inputTexture
                    detectFrameData.outputTexture = renderFrameData.outputTexture
                    OrangeFilter.renderFrame(ctx, detectFrameData, frameData)
                }
            }
        }
        // Runs outside the lock, after drawing. Each processor applies its own interval.
        if (identify) identifyProcessors.forEach { it.onFrameData(frameData) }
    }

    override fun onDestroy() {
        LogWrapper.logInfo(TAG, "onDestroy")
        runningState.value = false
        // With no context, only runningState changes.
        val ctx = ofpContext ?: return
        // Listeners hear of the destroy while the native pointer is still valid, before release.
        lifecycleListeners.forEach { it.onOfContextDestroy(ctx.nativePtr) }
        attachEffectList.clear()
        renderFrameData.effectArray.clear()
        OrangeFilter.release(ctx)
        ofpContext = null
        // The GL handler stops only after the context is released.
        glHandler.stop()
        OfUtil.clearCache()
    }
}

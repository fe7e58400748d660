/*
 * Implements the video effect service as a front for one camera-side effect engine and one
 * optional player-side engine. init builds the camera engine from EffectInitParam, keeps the
 * Thunder adapter and subscribes a preview callback. Each preview start then attaches the engine
 * as the adapter's capture and render observer. The camera-side renderer factories and identifier
 * getters return null until init has created the engine; identifiers and helper APIs are created
 * once and cached, while renderers are new on each call. destroy detaches the observers, releases
 * the engine, clears the caches and the shared dispatcher and parameter state, and removes the
 * service from Axis.
 */
package tv.athena.live.videoeffect

import android.util.Size

import com.cydaria.OrangeFilter

import kotlinx.coroutines.flow.StateFlow

import tv.athena.annotation.ServiceRegister
import tv.athena.core.axis.Axis
import tv.athena.live.videoeffect.api.CLOCKWISE_ANGLE
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInitParam
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IEffectCompat
import tv.athena.live.videoeffect.api.IEffectLog
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.IPlayerTextureListener
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.PerformanceConfig
import tv.athena.live.videoeffect.api.PlayerEffectInitParam
import tv.athena.live.videoeffect.api.adapter.ThunderEngineAdapter
import tv.athena.live.videoeffect.api.adapter.ThunderEventCallback
import tv.athena.live.videoeffect.api.adapter.ThunderEventDispatcher
import tv.athena.live.videoeffect.api.callback.ITrigger
import tv.athena.live.videoeffect.api.greenmatting.GreenMattingKeyingApiImpl
import tv.athena.live.videoeffect.api.greenmatting.IGreenMattingKeyingApi
import tv.athena.live.videoeffect.api.identifier.CustomOriginIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.custom.ICustomOriginIdentifier
import tv.athena.live.videoeffect.api.identifier.face.FaceIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.face.IFaceIdentifier
import tv.athena.live.videoeffect.api.identifier.gesture.GestureIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.gesture.IGestureIdentifier
import tv.athena.live.videoeffect.api.identifier.light.ILightIdentifier
import tv.athena.live.videoeffect.api.identifier.light.LightIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.negative.INegativeFeedbackIdentifier
import tv.athena.live.videoeffect.api.identifier.negative.NegativeFeedbackIdentifierImpl
import tv.athena.live.videoeffect.api.identifier.things.IThingsIdentifier
import tv.athena.live.videoeffect.api.identifier.things.ThingsIdentifierImpl
import tv.athena.live.videoeffect.api.render.DynamicStickerRenderImpl
import tv.athena.live.videoeffect.api.render.IDynamicStickerRender
import tv.athena.live.videoeffect.api.render.IIntelligentShapingRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRender
import tv.athena.live.videoeffect.api.render.IMultiTextStickerRenderV2
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.videoeffect.api.render.IPlayerTextureRender
import tv.athena.live.videoeffect.api.render.ITextStickerRender
import tv.athena.live.videoeffect.api.render.IVideoEffectRender
import tv.athena.live.videoeffect.api.render.IntelligentShapingRenderImpl
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImpl
import tv.athena.live.videoeffect.api.render.MultiTextStickerRenderImplV2
import tv.athena.live.videoeffect.api.render.MultiVideoEffectRenderImpl
import tv.athena.live.videoeffect.api.render.PlayerTextureRender
import tv.athena.live.videoeffect.api.render.TextStickerRenderImpl
import tv.athena.live.videoeffect.api.render.VideoEffectRenderImpl
import tv.athena.live.videoeffect.api.util.EffectFileHelper
import tv.athena.live.videoeffect.api.util.KT
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.RenderParamHolder
import tv.athena.live.videoeffect.compat.EffectCompatImpl
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine
import tv.athena.live.videoeffect.engine.OfpVideoEffectEngine
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * 视频特效组件
 */
@ServiceRegister(serviceInterface = IVideoEffectService::class)
class VideoEffectServiceImpl : IVideoEffectService {

    companion object {
        const val TAG = "VideoEffectServiceImpl"
    }

    /**
     * Set by onStartPreview and cleared by onStopPreview and destroy. GL data is registered in
     * both branches of onStartPreview, so this flag only decides whether the warning is logged.
     */
    private var previewNotified: Boolean = false

    // thunderAdapter
    private var thunderAdapter: ThunderEngineAdapter? = null

    // opf engine
    private var engine: BaseVideoEffectEngine? = null

    // things
    private var thingsIdentifier: IThingsIdentifier? = null

    // gesture
    private var gestureIdentifier: IGestureIdentifier? = null

    // light
    private var lightIdentifier: ILightIdentifier? = null

    // face
    private var faceIdentifier: IFaceIdentifier? = null

    // negative feedback identifier
    private var negativeFeedbackIdentifier: INegativeFeedbackIdentifier? = null

    // custom identifier
    private var customIdentifier: ICustomOriginIdentifier? = null

    /**
     * Created by getEffectCompat on first use and reused until destroy clears it.
     */
    private var effectCompat: IEffectCompat? = null

    // greenMatting api
    private var greenMattingKeyingApi: IGreenMattingKeyingApi? = null

    // PlayerTextureListener
    private var playerEngine: OfpPlayerEffectEngine? = null

    // 监听预览开启/停止，开启预览时注册GL数据
    private val previewCallback = object : ThunderEventCallback {
        // Fires once init has added this callback to ThunderEventDispatcher. A repeated start
        // without a stop in between still rebinds the engine to the current adapter.
        override fun onStartPreview() {
            LogWrapper.logInfo(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~ onStartPreview ~~~~~~~~~~~~~~~~~~~~~~~~~~ ")
            if (!previewNotified) {
                this@VideoEffectServiceImpl.previewNotified = true
                this@VideoEffectServiceImpl.registerGlData()
            } else {
                LogWrapper.logWarn(
                        TAG,
                        "onStartPreview: ignore, has already notify preview"
                )
                this@VideoEffectServiceImpl.registerGlData()
            }
        }

        // Only resets the flag; the observers stay attached until unRegisterGlData runs in
        // destroy.
        override fun onStopPreview() {
            LogWrapper.logInfo(TAG, "~~~~~~~~~~~~~~~~~~~~~~~~~~ onStopPreview ~~~~~~~~~~~~~~~~~~~~~~~~~~")
            this@VideoEffectServiceImpl.previewNotified = false
        }
    }

    /**
     * Called from both init and initPlayerEngine, so the native OrangeFilter log callback is
     * installed again on each of those calls.
     */
    private fun initLog(effectLog: IEffectLog?) {
        LogWrapper.setLogger(effectLog)
        OrangeFilter.setLogLevel(7)
        OrangeFilter.setLogCallback(
            object : OrangeFilter.OFP_LogListener {
                override fun logCallBackFunc(fmtMsg: String) {
                    LogWrapper.logNativeInfo("OFPLog", fmtMsg)
                }

                // Both callbacks drop the native level and forward the text through logNativeInfo,
                // so native messages of every level share one log path.
                override fun logCallBackFunc2(fmtMsg: String, currentLoglevel: Int) {
                    LogWrapper.logNativeInfo("OFPLog", fmtMsg)
                }
            }
        )
        LogWrapper.logInfo(TAG, "initLog: version=2.2.24-acme-innovation.31, ofp_version=1.0")
    }

    private fun registerGlData() {
        // The elvis branch logs a warning when the block does not run, for example when preview
        // starts before init has set engine and thunderAdapter.
        KT.safeLet(engine, thunderAdapter) { engine, adapter ->
            LogWrapper.logInfo(TAG, "registerGlData")
            // The same engine object observes both the captured frames and the rendered output.
            adapter.setCaptureObserver(engine)
            adapter.setRenderObserver(engine)
        } ?: LogWrapper.logWarn(TAG, "registerGlData: ignore")
    }

    /**
     * Clears both observers on the adapter, and does nothing but log when thunderAdapter is
     * already null.
     */
    private fun unRegisterGlData() {
        thunderAdapter?.run {
            LogWrapper.logInfo(TAG, "unRegisterGlData")
            setCaptureObserver(null)
            setRenderObserver(null)
        } ?: LogWrapper.logWarn(TAG, "unRegisterGlData: ignore")
    }

    /**
     * 返回当前方向对应的旋转角度
     */
    override fun getRotateAngle(): CLOCKWISE_ANGLE? {
        // Null before init, or when getAccDirection returns null.
        return engine?.getAccDirection()?.toClockwiseAngle()
    }

    /**
     * 返回采集尺寸
     */
    override fun getCaptureSize(): Size? {
        return engine?.getPreviewSize()
    }

    /**
     * 初始化
     */
    override fun init(param: EffectInitParam) {
        // Logging is set up first so that the next log line and the engine construction already go
        // through the delegate.
        initLog(param.logDelegate)
        LogWrapper.logInfo(TAG, "init: @" + this.hashCode() + ": $param")
        // The adapter is only stored here; observers are attached on the next preview start
        // through registerGlData.
        this@VideoEffectServiceImpl.thunderAdapter = param.thunderEngineAdapter
        // Detection thread mode and detect mode from param are applied straight after
        // construction; setDetectionThreadMode and setOFPDetectMode can change them later.
        engine = OfpVideoEffectEngine(param).apply {
            this.setDetectionThreadMode(param.detectionThreadMode)
            this.setOfpDetectMode(param.ofpDetectMode)
        }
        // Subscribed last, so any preview start reaching registerGlData finds engine and adapter
        // both set.
        ThunderEventDispatcher.addCallback(previewCallback)
    }

    override fun createEffectRender(renderName: String): IVideoEffectRender? {
        // Each call builds a new renderer bound to the current engine; the service neither caches
        // nor tracks it.
        return engine?.run { VideoEffectRenderImpl(renderName, this) }
    }

    /**
     * 创建多特效渲染器，引擎未初始化时返回null
     */
    override fun createMultiEffectRender(renderName: String): IMultiVideoEffectRender? {
        return engine?.run { MultiVideoEffectRenderImpl(renderName, this) }
    }

    override fun createIntelligentShapingRender(renderName: String): IIntelligentShapingRender? {
        return engine?.run { IntelligentShapingRenderImpl(renderName, this) }
    }

    /**
     * 销毁
     */
    override fun destroy() {
        LogWrapper.logInfo(TAG, "destroy: " + this.hashCode())
        // Must run while thunderAdapter is still set; nulling the adapter first would make
        // unRegisterGlData only log and leave the engine attached as an observer.
        unRegisterGlData()
        thunderAdapter = null
        previewNotified = false
        faceIdentifier = null
        lightIdentifier = null
        thingsIdentifier = null
        gestureIdentifier = null
        customIdentifier = null
        negativeFeedbackIdentifier = null
        // Released only after the observers have been cleared from the adapter. The identifier
        // caches above are nulled so that getters after a new init build objects bound to the new
        // engine.
        engine?.release()
        engine = null
        effectCompat = null
        greenMattingKeyingApi = null
        // These are shared objects rather than fields of this instance, so their state is cleared
        // for every user. The IVideoEffectService entry is then removed from Axis.
        ThunderEventDispatcher.reset()
        RenderParamHolder.clearAll()
        Axis.destroyService(IVideoEffectService::class.java)
    }

    /**
     * 设置自定义场景检测（创建识别器）
     */
    override fun getCustomIdentifier(): ICustomOriginIdentifier? {
        return engine?.run {
            // Built on the first call with a non-null engine, then returned from the cache on
            // later calls. A call made before init returns null without creating anything.
            customIdentifier = customIdentifier ?: CustomOriginIdentifierImpl(this)
            customIdentifier
        }
    }

    /**
     * 获取特效兼容方法
     */
    override fun getEffectCompat(): IEffectCompat? {
        return engine?.run {
            effectCompat = effectCompat ?: EffectCompatImpl(this)
            effectCompat
        }
    }

    /**
     * 设置人脸检测（创建识别器）
     */
    override fun getFaceIdentifier(): IFaceIdentifier? {
        return engine?.run {
            faceIdentifier = faceIdentifier ?: FaceIdentifierImpl(this)
            faceIdentifier
        }
    }

    /**
     * 设置手势检测（创建识别器）
     */
    override fun getGestureIdentifier(): IGestureIdentifier? {
        return engine?.run {
            gestureIdentifier = gestureIdentifier ?: GestureIdentifierImpl(this)
            gestureIdentifier
        }
    }

    /**
     * 获取GreenMattingKeyingApi
     */
    override fun getGreenMattingKeyingApi(): IGreenMattingKeyingApi? {
        return engine?.run {
            greenMattingKeyingApi = greenMattingKeyingApi ?: GreenMattingKeyingApiImpl(this)
            greenMattingKeyingApi
        }
    }

    /**
     * 获取播放器纹理监听
     */
    override fun getIPlayerTextureListener(): IPlayerTextureListener? {
        // Returns the player engine itself as the texture listener. It is null until
        // initPlayerEngine has run and does not depend on the camera engine.
        return playerEngine
    }

    /**
     * 设置光照检测（创建识别器）
     */
    override fun getLightIdentifier(): ILightIdentifier? {
        return engine?.run {
            lightIdentifier = lightIdentifier ?: LightIdentifierImpl(this)
            lightIdentifier
        }
    }

    /**
     * 人脸负向反馈识别器
     */
    override fun getNegativeFeedbackIdentifier(): INegativeFeedbackIdentifier? {
        return engine?.run {
            negativeFeedbackIdentifier = negativeFeedbackIdentifier ?: NegativeFeedbackIdentifierImpl(this)
            negativeFeedbackIdentifier
        }
    }

    /**
     * 设置通用物体检测（创建识别器）
     */
    override fun getThingsIdentifier(): IThingsIdentifier? {
        return engine?.run {
            thingsIdentifier = thingsIdentifier ?: ThingsIdentifierImpl(this)
            thingsIdentifier
        }
    }

    /**
     * 获取OPF是否初始化完成
     */
    override fun hasOpfInit(): StateFlow<Boolean>? {
        // Null before init; otherwise it is the engine's StateFlow, which collectors can watch for
        // changes in the OPF running state.
        return engine?.getRunningState()
    }

    /**
     * 解析特效的配置
     *
     * @param effectPath 特效的文件路径
     * @return 特效的各项配置
     */
    override fun parseEffectConfig(effectPath: String): List<EffectFile> {
        // Delegates the listing to EffectFileHelper and returns it unchanged after logging it.
        return EffectFileHelper.listEffects(effectPath).also {
            LogWrapper.logInfo(TAG, "parseEffectConfig: $effectPath, result=$it")
        }
    }

    /**
     * 解析特效的配置，ovoId不为空时设置到每个特效文件
     */
    override fun parseEffectConfig(effectPath: String, ovoId: String?): List<EffectFile> {
        return EffectFileHelper.listEffects(effectPath).also {
            LogWrapper.logInfo(TAG, "parseEffectConfig: $effectPath, result=$it")
            // A null ovoId leaves the files as listed; otherwise every listed file gets the same
            // id, and an empty list is returned untouched.
            if (ovoId != null) {
                for (file in it) {
                    file.updateOvoId(ovoId)
                }
            }
        }
    }

    override fun setCounterTrigger(captureTrigger: ITrigger, drawTrigger: ITrigger) {
        // Does nothing before init, and the triggers are not stored here, so they must be set
        // again after destroy and a new init.
        engine?.setTriggers(captureTrigger, drawTrigger)
    }

    /**
     * 设置Ofp检测线程模式
     */
    override fun setDetectionThreadMode(mode: FaceDetectionThreadMode) {
        LogWrapper.logInfo(TAG, "setDetectionThreadMode: $mode")
        // Also applied once during init from EffectInitParam; this call overrides that value on
        // the live engine only.
        engine?.setDetectionThreadMode(mode)
    }

    /**
     * 设置镜像
     */
    override fun setMirrorEnable(enable: Boolean) {
        engine?.setMirrorEnable(enable)
    }

    /**
     * 设置ofp检测模式
     */
    override fun setOFPDetectMode(mode: Int) {
        LogWrapper.logInfo(TAG, "setOFPDetectMode:$mode")
        // Same rule as setDetectionThreadMode: it overrides the init value and is lost if the
        // engine is rebuilt.
        engine?.setOfpDetectMode(mode)
    }

    /**
     * 设置性能统计参数
     */
    override fun setPerformanceConfig(config: PerformanceConfig) {
        // Like the other setters, it is silently dropped when engine is null.
        engine?.setPerformanceConfig(config)
    }

    /**
     * 设置视频特效性能汇报回调
     */
    override fun setPerformanceEventHandler(handler: IPerformanceEventHandler?) {
        engine?.setPerformanceEventHandler(handler)
    }

    /**
     * 设置Venus模型文件文件夹路径
     */
    override fun setVenusModelDir(dir: String) {
        engine?.setVenusModelDir(dir)
    }

    /**
     * 初始化播放器引擎
     */
    override fun initPlayerEngine(param: PlayerEffectInitParam) {
        LogWrapper.logInfo(TAG, "initPlayerEngine $param")
        // Runs before the null check, so even a repeated call reinstalls the logging.
        initLog(param.logDelegate)
        // Only the first call creates the player engine; later calls keep the existing one and
        // ignore their param.
        if (playerEngine == null) {
            playerEngine = OfpPlayerEffectEngine(param)
        }
    }

    /**
     * 创建播放器特效渲染器
     */
    override fun createPlayerEffectRender(renderName: String): IPlayerTextureRender? {
        // Each call creates a new renderer on the player engine, and returns null until
        // initPlayerEngine has run.
        return playerEngine?.run { PlayerTextureRender("播放器render", this) }
    }

    /**
     * 创建文字贴纸渲染器
     */
    override fun createTextEffectRender(renderName: String): ITextStickerRender? {
        // The text, multi-text and dynamic sticker factories follow the createEffectRender rule: a
        // new renderer on each call, and null before init.
        return engine?.run { TextStickerRenderImpl(renderName, this) }
    }

    /**
     * 创建多个文字贴纸渲染器
     */
    override fun createMultiTextEffectRender(renderName: String): IMultiTextStickerRender? {
        return engine?.run { MultiTextStickerRenderImpl(renderName, this) }
    }

    /**
     * 创建多个文字贴纸渲染器
     */
    override fun createMultiTextEffectRenderV2(renderName: String): IMultiTextStickerRenderV2? {
        return engine?.run { MultiTextStickerRenderImplV2(renderName, this) }
    }

    /**
     * 创建动态贴纸渲染器
     */
    override fun createDynamicStickerRender(renderName: String): IDynamicStickerRender? {
        return engine?.run { DynamicStickerRenderImpl(renderName, this) }
    }

}

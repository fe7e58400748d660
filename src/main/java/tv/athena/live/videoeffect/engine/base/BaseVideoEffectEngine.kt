/*
 * Declares, without implementing them, the operations a concrete video effect engine adds on top
 * of the IEffectEngine, IVideoCaptureProducer and IVideoRenderProducer contracts. An effect enters
 * through loadEffect, which turns an EffectFile into an EffectInfo or null. That EffectInfo is
 * then the handle passed to the drawing, restarting, parameter, listener and destroy calls.
 * Engine-wide settings go through the mode, enable, performance and Int-keyed config setters,
 * while accessors hand out the main Handler, the GL handler, sizes and run state. Threading and
 * call order are left to subclasses.
 */
package tv.athena.live.videoeffect.engine.base

import android.os.Handler
import android.util.Size

import com.cydaria.OrangeFilter

import kotlinx.coroutines.flow.StateFlow

import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.EffectInitParam
import tv.athena.live.videoeffect.api.FaceDetectionThreadMode
import tv.athena.live.videoeffect.api.IPerformanceEventHandler
import tv.athena.live.videoeffect.api.IVideoCaptureProducer
import tv.athena.live.videoeffect.api.IVideoRenderProducer
import tv.athena.live.videoeffect.api.PerformanceConfig
import tv.athena.live.videoeffect.api.callback.IDrawEffectListener
import tv.athena.live.videoeffect.api.callback.ITrigger
import tv.athena.live.videoeffect.api.greenmatting.IKeyingRequest
import tv.athena.live.videoeffect.api.identifier.AbsIdentifyProcessor
import tv.athena.live.videoeffect.engine.AccDirection
import tv.athena.live.videoeffect.engine.IGlHandler
import tv.athena.live.videoeffect.engine.statistic.PerformanceHandler

/**
 * 视频特效引擎
 * 实现[capture帧生产者][IVideoCaptureProducer]、[render帧生产者][IVideoRenderProducer]
 */
abstract class BaseVideoEffectEngine : IEffectEngine, IVideoCaptureProducer, IVideoRenderProducer {

    abstract fun setTriggers(captureTrigger: ITrigger, drawTrigger: ITrigger)

    abstract fun setDetectionThreadMode(mode: FaceDetectionThreadMode)

    /**
     * The Float, Int, Bool, Color and String setters each pick one filter inside a loaded effect
     * by filterIndex and a parameter name, and each returns a Boolean for the caller to check.
     */
    abstract fun setFilterBoolParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Boolean): Boolean

    abstract fun setFilterColorParam(info: EffectInfo, filterIndex: Int, paramName: String, value: FloatArray): Boolean

    abstract fun setFilterIntParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Int): Boolean

    abstract fun setFilterParam(info: EffectInfo, filterIndex: Int, paramName: String, value: Float): Boolean

    abstract fun setFilterStringParam(info: EffectInfo, filterIndex: Int, paramName: String, value: String): Boolean

    abstract fun setEnable(enable: Boolean)

    abstract fun setMode(mode: Int)

    abstract fun setPerformanceConfig(config: PerformanceConfig)

    abstract fun setPerformanceEventHandler(handler: IPerformanceEventHandler?)

    abstract fun setMessageListener(info: EffectInfo, listener: OrangeFilter.OFPMessageListener?)

    abstract fun setResource(res: String)

    abstract fun setCameraMatrix(info: EffectInfo, cameraMat: FloatArray)

    abstract fun setTrackOn(info: EffectInfo, trackOn: Boolean)

    abstract fun setKeyingRequest(request: IKeyingRequest?)

    abstract fun addContextLifecycleListener(listener: IOfLifecycleListener)

    abstract fun addIdentifyProcessor(processor: AbsIdentifyProcessor)

    abstract fun startKeying(request: IKeyingRequest)

    /**
     * The null default sits on this abstract declaration because Kotlin forbids overrides from
     * restating it, so a caller that omits drawResult passes null to whichever subclass runs.
     */
    abstract fun startDrawEffect(info: EffectInfo, drawResult: IDrawEffectListener? = null)

    /**
     * A null result means no EffectInfo exists for the file, so there is nothing to hand to
     * startDrawEffect or the other EffectInfo-taking calls.
     */
    abstract fun loadEffect(file: EffectFile): EffectInfo?

    abstract fun stopDrawEffect(file: EffectInfo)

    abstract fun destroyEffect(info: EffectInfo)

    abstract fun getAccDirection(): AccDirection

    abstract fun getPreviewSize(): Size?
    abstract fun getInitParam(): EffectInitParam

    abstract fun getMainHandler(): Handler
    abstract fun getGlHandler(): IGlHandler

    abstract fun getPerformanceHandler(): PerformanceHandler
    abstract fun getTextureSize(): IntArray

    /**
     * Gives an observable StateFlow of the running flag, next to the one-shot isRunning query.
     */
    abstract fun getRunningState(): StateFlow<Boolean>

    abstract fun isRunning(): Boolean

    abstract fun isDestroyed(): Boolean

    abstract fun release()

    abstract fun removeContextLifecycleListener(listener: IOfLifecycleListener)

    abstract fun removeIdentifyProcessor(processor: AbsIdentifyProcessor)

    abstract fun restartEffect(info: EffectInfo)

    abstract fun setEffectCompatParameter(info: EffectInfo, json: String)

    /**
     * These Int-keyed setters take no EffectInfo, unlike the filter setters, so they are not tied
     * to one loaded effect.
     */
    abstract fun setBoolConfig(key: Int, value: Boolean)

    abstract fun setFloatConfig(key: Int, value: Float)

    abstract fun setIntConfig(key: Int, value: Int)
}

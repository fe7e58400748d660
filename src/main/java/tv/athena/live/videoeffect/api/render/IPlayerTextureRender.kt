/*
 * Sets out a render drawn over a video player's texture on an OfpPlayerEffectEngine, not on the
 * camera engine. An effect is created from an EffectFile and then tuned through filter, mixed and
 * compat-JSON parameters. Each change can report success through an OnHandleCallback.
 * saveParamState and restoreParamState carry parameter snapshots across a recreation of the
 * effect.
 */
package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.callback.OnHandleCallback
import tv.athena.live.videoeffect.api.util.ParamSnapshot
import tv.athena.live.videoeffect.engine.OfpPlayerEffectEngine

/**
 * A render that draws an effect over a video player's texture.
 */
interface IPlayerTextureRender : IRenderApi {
    val initRenderName: String
    val engine: OfpPlayerEffectEngine
    /**
     * Null until an effect has been created.
     */
    val curEffectInfo: EffectInfo?
    val curEffectFile: EffectFile?
    val logTag: String
    val isEffectCreated: Boolean

    fun onReceiveOfMessage(message: String)
    fun restartEffect()
    fun setEffectCompatParameter(jsonParameter: String)
    fun setEffectCompatParameterV2(jsonParameter: String)
    /**
     * Null when the effect has no such parameter at that filter index.
     */
    fun getFilterParam(filterIndex: Int, paramName: String): EffectInfo.ParamInfo?
    fun createEffect(file: EffectFile, callback: OnEffectLoadCallback?)
    fun setMixedParam(mixedValue: Float, callback: OnHandleCallback?)
    /**
     * The overload with a MixedConfig also passes how the mix is applied, not only the mix value.
     */
    fun setMixedParam(mixedConfig: EffectInfo.MixedConfig, mixedValue: Float, callback: OnHandleCallback?)
    fun setEventHandler(handler: AbsRenderEventHandler?)
    fun destroyEffect()
    fun setFilterParam(filterIndex: Int, paramName: String, value: Float, callback: OnHandleCallback?)
    /**
     * paramType tells how the untyped value is to be read.
     */
    fun setFilterParamsV2(filterIndex: Int, paramName: String, paramType: Int, value: Any, callback: OnHandleCallback?)
    fun updateRenderName(renderName: String)
    fun setFilterBoolParam(filterIndex: Int, paramName: String, value: Boolean, callback: OnHandleCallback?)
    fun setFilterStringParam(filterIndex: Int, paramName: String, value: String, callback: OnHandleCallback?)
    fun setFilterColorParam(filterIndex: Int, paramName: String, value: String, callback: OnHandleCallback?)
    fun holdOn(hold: Boolean)
    fun setRenderParams(params: RenderParams)
    fun release()
    fun getRenderId(): String
    fun getTextureSize(): IntArray
    /**
     * Its result can be passed to restoreParamState, which also accepts null.
     */
    fun saveParamState(): ArrayList<ParamSnapshot>?
    fun restoreParamState(params: List<ParamSnapshot>?)
}

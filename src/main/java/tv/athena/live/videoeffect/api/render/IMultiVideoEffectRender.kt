package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsMultiRenderEventHandler
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.callback.OnHandleCallback

/**
 * 多特效叠加接口
 */
interface IMultiVideoEffectRender : IRenderApi {

    /**
     * Add the effect to the rendering list
     *
     * @param file Effect file
     * @param renderParams nullable, render specific setting
     * @param callback nullable, create effect callback
     * @return [String] render unique id
     */
    fun addEffect(file: EffectFile, renderParams: RenderParams? = null, callback: OnEffectLoadCallback? = null): String

    /**
     * Checking whether the render id exists
     *
     * @param renderId
     * @return render id exists or not
     */
    fun checkRenderIdExist (renderId: String):Boolean

    /**
     * Removes every effect. removeEffect removes a single render id.
     */
    fun removeAllEffect()

    fun setEffectCompatParameter(renderId: String, jsonParameter: String)
    fun updateEffect(renderId: String, file: EffectFile, callback: OnEffectLoadCallback? = null)
    fun updateRenderName(renderName: String)
    fun isEffectCreated(renderId: String):Boolean
    fun setMixedParam(renderId: String, mixedValue: Float, callback: OnHandleCallback? = null)
    /**
     * Same as the overload above, but with an explicit mix configuration.
     */
    fun setMixedParam(renderId: String, mixedConfig: EffectInfo.MixedConfig, mixedValue: Float, callback: OnHandleCallback? = null)
    fun setFilterParam(renderId: String, filterIndex: Int, paramName: String, value: Float, callback: OnHandleCallback? = null)
    fun getFilterParam(renderId: String, filterIndex: Int, paramName: String): EffectInfo.ParamInfo?
    fun holdOn(renderId: String, hold: Boolean)

    /**
     * 当前定义的全局渲染参数
     * @param params [RenderParams]
     */
    fun setRenderParams(params: RenderParams)
    /**
     * Per-render counterpart of setRenderParams, which sets the global render parameters.
     */
    fun setRenderParam(renderId: String, params: RenderParams)
    fun getCurEffectFile(renderId: String):EffectFile?
    fun getCurEffectInfo(renderId: String):EffectInfo?
    fun getRenderIds():MutableList<String>
    fun getAllEffectInfo():MutableList<EffectInfo>
    fun restartEffect(renderId: String)
    /**
     * Applies holdOn to every render at once.
     */
    fun holdOnAll(hold: Boolean)
    fun setEventHandler(handler: AbsMultiRenderEventHandler?)
    /**
     * Releases the multi-effect renderer itself, not a single effect.
     */
    fun release()

    fun removeEffect(renderId: String)
}

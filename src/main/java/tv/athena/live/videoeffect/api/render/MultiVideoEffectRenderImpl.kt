/*
 * Runs several effects under one render name. Each addEffect builds its own VideoEffectRenderImpl
 * and stores it under a fresh render id. Per-id calls look that render up and forward to it. Bulk
 * calls such as setRenderParams, holdOnAll, updateRenderName and release go to every render. Each
 * render's results and errors are re-sent to the one AbsMultiRenderEventHandler with the render id
 * added.
 */
package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.callback.AbsMultiRenderEventHandler
import tv.athena.live.videoeffect.api.callback.AbsRenderEventHandler
import tv.athena.live.videoeffect.api.callback.OnEffectLoadCallback
import tv.athena.live.videoeffect.api.callback.OnHandleCallback
import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Several effects under one render name (gestures, head effects, style makeup): each added effect gets its own
 * single-effect render and is reached by the render id that addEffect returns.
 */
class MultiVideoEffectRenderImpl(
    private var renderName: String,
    private val engine: BaseVideoEffectEngine
) : IMultiVideoEffectRender {

    companion object {
        private const val TAG = "MultiVideoEffectRenderImpl"
    }

    /**
     * Render id to render. The map is concurrent because ids are added, removed and read from the
     * host's calls.
     */
    private val renders = ConcurrentHashMap<String, VideoEffectRenderImpl>()
    /**
     * The counter is never reset by removeEffect, removeAllEffect or release, so an id is never
     * reused.
     */
    private val nextId = AtomicInteger()
    /**
     * The default for effects added later without their own params; only setRenderParams sets it.
     */
    private var renderParams: RenderParams? = null
    private var eventHandler: AbsMultiRenderEventHandler? = null

    /**
     * The setters use this lookup, which logs a warning for an unknown id. The getters read the
     * map directly and return null or false without a log.
     */
    private fun render(renderId: String): VideoEffectRenderImpl? =
        renders[renderId] ?: null.also { LogWrapper.logWarn(TAG, "[$renderName] no render $renderId") }

    override fun addEffect(file: EffectFile, renderParams: RenderParams?, callback: OnEffectLoadCallback?): String {
        // The counter starts at 0 and incrementAndGet runs first: with renderName "gesture" the
        // ids are "gesture-1", "gesture-2", and so on.
        val renderId = "$renderName-${nextId.incrementAndGet()}"
        // Each sub-render is built with the shared render name, not with its id.
        val render = VideoEffectRenderImpl(renderName, engine)
        (renderParams ?: this.renderParams)?.also { render.setRenderParams(it) }
        // The handler keeps its renderId and reads eventHandler at each event, so a handler set
        // after addEffect still gets these events.
        render.setEventHandler(object : AbsRenderEventHandler() {
            override fun onEffectResult(effectInfo: EffectInfo?, result: Int) {
                eventHandler?.onEffectResult(renderId, effectInfo, result)
            }

            override fun onEffectError(type: Int, message: String) {
                eventHandler?.onEffectError(renderId, type, message)
            }
        })
        // The render is stored before createEffect, so a load callback that runs at once already
        // finds the id.
        renders[renderId] = render
        render.createEffect(file, callback)
        return renderId
    }

    override fun checkRenderIdExist(renderId: String): Boolean = renders.containsKey(renderId)

    override fun removeAllEffect() {
        // Goes through a copy of the ids, removing and releasing each.
        renders.keys.toList().forEach { removeEffect(it) }
    }

    override fun setEffectCompatParameter(renderId: String, jsonParameter: String) {
        render(renderId)?.setEffectCompatParameter(jsonParameter)
    }

    /**
     * The new file loads into the same render, so the id stays valid.
     */
    override fun updateEffect(renderId: String, file: EffectFile, callback: OnEffectLoadCallback?) {
        render(renderId)?.createEffect(file, callback)
    }

    /**
     * Existing ids keep the old prefix; only ids made after this carry the new name.
     */
    override fun updateRenderName(renderName: String) {
        this.renderName = renderName
        renders.values.forEach { it.updateRenderName(renderName) }
    }

    /**
     * False for an unknown id as well as for a render with no effect yet.
     */
    override fun isEffectCreated(renderId: String): Boolean = renders[renderId]?.isEffectCreated() == true

    override fun setMixedParam(renderId: String, mixedValue: Float, callback: OnHandleCallback?) {
        render(renderId)?.setMixedParam(mixedValue, callback)
    }

    override fun setMixedParam(renderId: String, mixedConfig: EffectInfo.MixedConfig, mixedValue: Float, callback: OnHandleCallback?) {
        render(renderId)?.setMixedParam(mixedConfig, mixedValue, callback)
    }

    override fun setFilterParam(renderId: String, filterIndex: Int, paramName: String, value: Float, callback: OnHandleCallback?) {
        render(renderId)?.setFilterParam(filterIndex, paramName, value, callback)
    }

    override fun getFilterParam(renderId: String, filterIndex: Int, paramName: String): EffectInfo.ParamInfo? =
        renders[renderId]?.getFilterParam(filterIndex, paramName)

    override fun holdOn(renderId: String, hold: Boolean) {
        render(renderId)?.holdOn(hold)
    }

    override fun setRenderParams(params: RenderParams) {
        renderParams = params
        // Also stored, so later addEffect calls without params use it. setRenderParam changes one
        // render and leaves this default alone.
        renders.values.forEach { it.setRenderParams(params) }
    }

    override fun setRenderParam(renderId: String, params: RenderParams) {
        render(renderId)?.setRenderParams(params)
    }

    override fun getCurEffectFile(renderId: String): EffectFile? = renders[renderId]?.curEffectFile

    override fun getCurEffectInfo(renderId: String): EffectInfo? = renders[renderId]?.curEffectInfo

    /**
     * A copy; changing it does not touch the map.
     */
    override fun getRenderIds(): MutableList<String> = renders.keys.toMutableList()

    /**
     * Renders with no current effect info are skipped, so this list can be shorter than
     * getRenderIds.
     */
    override fun getAllEffectInfo(): MutableList<EffectInfo> = renders.values.mapNotNull { it.curEffectInfo }.toMutableList()

    override fun restartEffect(renderId: String) {
        render(renderId)?.restartEffect()
    }

    override fun holdOnAll(hold: Boolean) {
        renders.values.forEach { it.holdOn(hold) }
    }

    override fun setEventHandler(handler: AbsMultiRenderEventHandler?) {
        eventHandler = handler
    }

    /**
     * Releases and forgets every render, but the id counter runs on.
     */
    override fun release() {
        renders.values.forEach { it.release() }
        renders.clear()
    }

    override fun removeEffect(renderId: String) {
        // An unknown id makes remove return null, so nothing is released and nothing is logged.
        renders.remove(renderId)?.release()
    }
}

/*
 * Specializes the shared video-effect render for intelligent shaping. The getter overrides return
 * its own copies of the constructor's engine and render name, texture size comes straight from
 * that engine, and each parameter-snapshot restore ends by switching off filter 0's Debug flag.
 */
package tv.athena.live.videoeffect.api.render

import tv.athena.live.videoeffect.api.util.LogWrapper
import tv.athena.live.videoeffect.api.util.ParamSnapshot
import tv.athena.live.videoeffect.engine.base.BaseVideoEffectEngine

/**
 * IntelligentShapingRenderImpl
 *
 * 智能塑形渲染实现类
 *
 * @see IVideoEffectRender
 *
 */
class IntelligentShapingRenderImpl(
    renderName: String,
    engine: BaseVideoEffectEngine
) :
    VideoEffectRenderImpl(renderName, engine),
    IIntelligentShapingRender {

    private val shapingEngine = engine
    private val shapingRenderName = renderName
    override fun getLogTag(): String = "$TAG@$renderHash}[$renderName]"
    override fun getInitialRenderName() = shapingRenderName
    override fun getEngine(): BaseVideoEffectEngine = this.shapingEngine

    companion object {
        const val TAG = "IntelligentShapingRenderImpl\uFE0F"
    }

    override fun restoreParamState(paramSnapshot: List<ParamSnapshot>?) {
        super.restoreParamState(paramSnapshot)
        // Skipped when no effect is loaded; otherwise the Debug reset is issued after the base
        // restore, so it follows any values the snapshot sets.
        if (effectInfo != null) {
            LogWrapper.logError(logTag, "onRestoreParamState: try to close debug param")
            setFilterBoolParam(0, "Debug", false)
        }
    }

    override fun getTextureSize(): IntArray = getEngine().getTextureSize()


}

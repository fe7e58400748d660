/*
 * renderEffect loads a face effect's file into one render made on demand by the video-effect
 * service, and records the effect with its loaded info in a state flow. A coroutine started at
 * construction follows that flow with collectLatest and applies every parameter of the current
 * effect's params flow to the render each time the params change; a new value cancels the previous
 * collection. destroyEffect and release clear the flow so nothing more is applied; holdOn forwards
 * to the render and remembers the flag.
 */
package tv.athena.live.beauty.ui.business.effect.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.videoEffectService
import tv.athena.live.beauty.ui.business.effect.data.FaceEffect
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IVideoEffectRender

/**
 * 美型 render: loads the face effect that FaceEffectRepository selects (BeautyComponentViewModel
 * hands each one to renderEffect) and pushes its parameters to the effect engine as they change.
 */
class FaceEffectRender(
    mScope: CoroutineScope,
    componentContext: BeautyComponentContext,
    componentViewModel: BeautyComponentViewModel
) {
    private val scope = mScope
    private val videoEffectService = componentContext.commonService.videoEffectService
    private val viewModel = componentViewModel

    private var videoRender: IVideoEffectRender? = null

    // The face effect on the render, with the info its file loaded as.
    private val renderInfoFlow = MutableStateFlow<Pair<FaceEffect, EffectInfo>?>(null)

    private var holdOn = false

    /**
     * Lives as long as the scope; while the pair is null it just waits for the next value.
     */
    init {
        scope.launch {
            renderInfoFlow.collectLatest { info ->
                val (faceEffect, effectInfo) = info ?: return@collectLatest
                // Each emission applies every parameter again, not only those that changed.
                faceEffect.paramsFlow.collect { params ->
                    params.values.forEach {
                        // When videoRender is null, after release, these calls are skipped.
                        videoRender?.applyFilterParam(TAG, it.paramName, it.value, effectInfo)
                    }
                }
            }
        }
    }

    suspend fun renderEffect(faceEffect: FaceEffect) {
        val current = renderInfoFlow.value
        // The same package stays loaded; only its parameters are applied again.
        if (current != null && current.first.isSameEffect(faceEffect)) {
            renderInfoFlow.value = faceEffect to current.second
            return
        }
        // The render is made once and reused; if the service gives none, a later call asks again.
        val render = videoRender ?: videoEffectService.createEffectRender("美型").also { videoRender = it }
        if (render == null) {
            LogWrapper.error(TAG, "[renderEffect] no render, face:${faceEffect.name}")
            return
        }
        // The old effect is destroyed and the flow cleared before loading, so the old parameters
        // stop being applied while the new file loads.
        render.destroyEffect()
        renderInfoFlow.value = null
        val info = render.loadEffect(faceEffect.effectFile, RenderParams(600))
        LogWrapper.info(TAG, "[renderEffect] face:${faceEffect.name}, info:$info, in ${viewModel}")
        // A failed load (null info) leaves the flow null, so no parameters are applied and the
        // next renderEffect loads again.
        renderInfoFlow.value = info?.let { faceEffect to it }
    }

    fun destroyEffect() {
        videoRender?.destroyEffect()
        renderInfoFlow.value = null
    }

    /**
     * The flag is remembered for isHoldOn even when no render exists yet.
     */
    fun holdOn(holdOn: Boolean) {
        LogWrapper.info(TAG, "[holdOn] holdOn:$holdOn")
        this.holdOn = holdOn
        videoRender?.holdOn(holdOn)
    }

    fun isHoldOn(): Boolean = holdOn

    /**
     * After release, the next renderEffect creates a fresh render.
     */
    fun release() {
        renderInfoFlow.value = null
        videoRender?.release()
        videoRender = null
    }

    companion object {
        private const val TAG = "FaceEffectRender"
    }
}

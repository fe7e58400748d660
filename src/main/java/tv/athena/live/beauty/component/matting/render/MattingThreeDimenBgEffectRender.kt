/*
 * Loads a 3D background matting effect into a multi-effect render and keeps it in step with screen
 * orientation. renderEffect calls createEffectRender, which skips landscape, creates the render
 * once, clears prior effects through destroyEffect, then loads each effect file and records
 * renderInfo and curEffect. onOrientationChanged empties the render, resets a 3D-effect background
 * choice when turning landscape, and relaunches rendering of curEffect in mScope.
 */
package tv.athena.live.beauty.component.matting.render

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import app.log.LogHelper

import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.data.MattingRenderInfo
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.business.effect.render.loadMultiEffect
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.beauty.component.common.liveStatusService

/**
 * DESC：分割
 */
class MattingThreeDimenBgEffectRender(
    val mScope: CoroutineScope,
    private val videoEffectApi: IVideoEffectService,
    private val componentViewModel: MattingComponentViewModel?,
) : IOrientationChanged {

    /**
     * Both are null when the view model or any link in its component chain is null.
     */
    private val liveStatusService: ILiveStatusService? =
        componentViewModel?.component?.componentContext?.commonService?.liveStatusService
    private val coreEffectDataApi: ICoreEffectDataApi? =
        componentViewModel?.component?.componentContext?.coreEffectDataApi
    private var renderInfo: MattingRenderInfo? = null
    private var effectRender: IMultiVideoEffectRender? = null
    private var curEffect: MattingEffect? = null


    private suspend fun createEffectRender(effect: MattingEffect) {
        // A null service or flow value counts as portrait, so rendering proceeds.
        val isLandscape = liveStatusService?.isLandscapeFlow?.value == true
        if (isLandscape) {
            // Returns before touching curEffect, so any effect already set stays remembered.
            LogWrapper.info(logTag, "createEffectRender but not support landscape effect: ${effect}")
            return
        }

        // Created once and reused; destroyEffect only empties it, never drops it.
        if (effectRender == null) {
            effectRender = videoEffectApi.createMultiEffectRender("3D抠图背景特效")
        }

        // Clears old effects so one effect is loaded at a time; it also nulls curEffect, set again
        // below.
        destroyEffect()

        // Every effect file is loaded with this same fixed render index.
        val renderIndex = 900
        LogWrapper.info(logTag, "[createRender] effect=${effect}, renderIndex=$renderIndex , curRenderInfo=$renderInfo, mCurEffectRender=$effectRender")
        val effectFileList = effect.effectFiles

        val renderInfoList = mutableListOf<EffectInfo>()
        handleEffectFileList(renderIndex, effectFileList, renderInfoList)

        // Recorded even when every load failed and the list is empty, so destroyEffect still calls
        // removeAllEffect later.
        renderInfo =
            MattingRenderInfo(effect.effectId, renderIndex, renderInfoList, effect.type)

        curEffect = effect

        LogWrapper.info(logTag, "[createRender] success , curRenderInfo=$renderInfo")
    }

    private suspend fun handleEffectFileList(
        renderIndex: Int,
        effectFileList: List<EffectFile>?,
        renderInfoList: MutableList<EffectInfo>,
    ) {
        // A null file list loads nothing; a failed file is logged and skipped without stopping the
        // rest.
        effectFileList?.forEach { effectFile ->
            val effectInfo =
                effectRender?.loadMultiEffect(null, effectFile, RenderParams(renderIndex))
            if (effectInfo != null) {
                renderInfoList.add(effectInfo)
            } else {
                LogWrapper.error(
                    logTag, "[createRender] fail , effectFile=$effectFile , effectInfo is null "
                )
            }
        }
    }

    /**
     * removeAllEffect runs only while renderInfo is set, but curEffect is always cleared, which
     * stops orientation changes from replaying it.
     */
    fun destroyEffect() {
        if (renderInfo != null) {
            LogWrapper.info(logTag, "[destroyEffect]  curRenderInfo=$renderInfo")
            effectRender?.removeAllEffect()
            renderInfo = null
        }
        curEffect = null
    }

    /**
     * Does nothing before the first render has been created.
     */
    fun holdOn(holdOn: Boolean) {
        LogHelper.logBooleanValue("[holdOn] ", logTag, holdOn)
        effectRender?.holdOnAll(holdOn)
    }

    suspend fun renderEffect(effect: MattingEffect) {
        LogWrapper.info(logTag, "[renderEffect]  effect=$effect")
        createEffectRender(effect)
    }

    companion object {
        private const val logTag = "MattingThreeDimenBgEffectRender"
    }

    override fun onOrientationChanged(isLandscape: Boolean) {
        LogHelper.logBooleanValue("[onOrientationChanged] isLandscape = ", logTag, isLandscape)
        // Empties the render but leaves renderInfo and curEffect set.
        effectRender?.removeAllEffect()
        if (curEffect != null && isLandscape) { //横屏时清除下背景变回无背景
            mScope.launch {
                componentViewModel?.mattingEffectRepoFlow?.value?.let {
                    if (it.curMattingBgRes.value?.type == MattingResType.THREED_EFFECT) {
                        it.updateMattingBgResFile(null)
                    }
                }
            }
        }
        // Replays the remembered effect; in landscape createEffectRender returns early, keeping
        // curEffect, so turning back to portrait loads it again.
        curEffect?.let {
            mScope.launch {
                renderEffect(it)
            }
        }
    }
}

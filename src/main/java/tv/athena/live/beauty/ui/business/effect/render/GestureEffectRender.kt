/*
 * Keeps a set of gesture effects rendered on one multi-effect renderer from the video effect
 * service, adding and removing them as the wanted list or the screen orientation changes.
 * updateGestures is the entry point: with no recorded RenderInfo it goes through createRender,
 * which makes the renderer once; otherwise renderGesture diffs the new list against the recorded
 * one. Each added effect's renderer id is written back into its filePath, and later removals use
 * that id. destroyEffect drops the record but keeps the renderer. onOrientationChanged removes
 * everything and replays the recorded list.
 */
package tv.athena.live.beauty.ui.business.effect.render

import tv.athena.live.beauty.component.gesture.R
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.bridge.commonToastService
import tv.athena.live.beauty.ui.business.effect.data.GestureEffect
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.SafeContextWrapper
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender

/**
 * 手势特效的渲染器
 */
class GestureEffectRender(
    // 视频特效服务
    private val videoEffectApi: IVideoEffectService,
    // 核心美颜数据服务
    private val coreEffectDataApi: ICoreEffectDataApi
) :
    IOrientationChanged {

    private companion object {
        const val TAG = "GestureEffectRender"
    }

    // 渲染的数据
    private var renderInfo: RenderInfo? = null

    // 是否是横屏状态
    private var isLandscape = false

    // 多重渲染
    private var multiRender: IMultiVideoEffectRender? = null

    /**
     * 渲染的数据
     * @param gestureList 手势
     */
    data class RenderInfo(
        val gestureList: MutableList<GestureEffect> = mutableListOf()
    )

    init {
        LogWrapper.info(TAG, "init finish")
    }

    /**
     * 创建渲染数据
     */
    private fun createRender(effectList: List<GestureEffect>) {
        LogWrapper.info(TAG, "${this.hashCode()} [createRender] size=${effectList.size}")
        // 创建多重渲染
        if (multiRender == null) {
            // Runs only while multiRender is null. If the service returns null, createRender still
            // records a RenderInfo, so later updates take the diff path; another attempt to create
            // the renderer happens only after destroyEffect clears the record.
            multiRender = videoEffectApi.createMultiEffectRender("手势")?.also { mrender ->
                mrender.setRenderParams(RenderParams(1500))
            }
        }
        // The fresh RenderInfo has an empty list, so renderGesture treats every effect as new and
        // adds all that the orientation supports.
        val newRenderInfo = RenderInfo()
        renderGesture(effectList, newRenderInfo)
        this.renderInfo = newRenderInfo
    }

    /**
     * 获取安全的上下文包装
     */
    private fun getSafeContext(): SafeContextWrapper {
        return commonSingleService().safeContextWrapper
    }

    /**
     * 渲染路径手势资源
     * @param effectList 需要渲染的新手势
     * @param renderInfo 渲染的数据
     */
    private fun renderGesture(effectList: List<GestureEffect>, renderInfo: RenderInfo) {
        val oldEfectList = renderInfo.gestureList
        LogWrapper.info(
            TAG,
            "${this.hashCode()} [GestureEffectRender] [renderGesture] \n oldEfectList = $oldEfectList; \n effectList = $effectList"
        )
        // When no renderer exists this block is skipped, yet the list below is still recorded as
        // the current state.
        multiRender?.apply {
            // 删除不需要的
            val removeList = oldEfectList - effectList.toSet()
            removeList.forEach {
                LogWrapper.info(TAG, "${hashCode()} [renderGesture] remove gesture:$it")
                this.removeEffect(it.filePath ?: return@forEach)
            }

            // 添加最新的
            val newList = effectList - oldEfectList.toSet()
            newList.forEach { effect ->
                if (isLandscape && !EffectUtils.isSupportLandscape(coreEffectDataApi, effect.effectIdValue)) return@forEach
                // The landscape directory is used only in landscape, when the effect supports it
                // and has a non-empty landscape dir. Otherwise, including every portrait case, the
                // normal local dir is parsed.
                val effectFileList = if (isLandscape
                    && EffectUtils.isSupportLandscape(coreEffectDataApi, effect.effectIdValue)
                    && !effect.landscapeLocalDirValue.isNullOrEmpty()
                ) {
                    LogWrapper.info(
                        TAG,
                        "${hashCode()} [GestureEffectRender] [renderGesture] use landscapeDir = ${effect.landscapeLocalDirValue}"
                    )
                    videoEffectApi.parseEffectConfig(
                        effect.landscapeLocalDirValue ?: "",
                        "${effect.effectIdValue}"
                    )
                } else {
                    videoEffectApi.parseEffectConfig(effect.localDirValue, "${effect.effectIdValue}")
                }

                // Only the first parsed file is added; an empty parse result leaves the effect
                // unrendered.
                if (effectFileList.isNotEmpty()) {
                    effectFileList[0].let { effectFile ->
                        LogWrapper.info(
                            TAG,
                            "mRenderApi hashCode = ${this.hashCode()} [renderGesture] add gesture:$effect, file=$effectFile"
                        )
                        val addId = addEffect(effectFile)
                        // A null id from addEffect leaves the previous filePath in place.
                        if (addId != null) {
                            effect.filePath = addId
                        }
                    }
                }
            }
        }
        // 更新最新值
        renderInfo.gestureList.clear()
        // The whole list is recorded, including effects that failed to add or were skipped in
        // landscape; those keep the filePath they had.
        renderInfo.gestureList.addAll(effectList)
    }

    /**
     * 取消手势渲染
     */
    fun destroyEffect() {
        // Does nothing when nothing is recorded, and a null filePath is passed as an empty string.
        // multiRender is kept, so the next updateGestures rebuilds the record through createRender
        // on the same renderer.
        renderInfo?.let { curRender ->
            LogWrapper.info(
                TAG,
                "${this.hashCode()} [destroyEffect] curRender=$curRender"
            )
            curRender.gestureList.forEach {
                multiRender?.removeEffect(it.filePath ?: "")
            }
            renderInfo = null
        }
    }

    /**
     * 切换暂停和继续
     *
     * @param isPause 是否暂停
     */
    fun holdOn(isPause: Boolean) {
        LogWrapper.info(TAG, "[GestureEffectRender] [holdOn] $isPause")
        // Pauses or resumes every effect on the renderer at once; this does nothing before the
        // renderer exists.
        multiRender?.holdOnAll(isPause)
    }

    /**
     * 更新手势
     *
     * @param effectList 手势
     */
    fun updateGestures(
        effectList: List<GestureEffect>
    ) {
        // The record is read into a local once, so the null check and the call use the same
        // record.
        val curRender = renderInfo
        if (curRender != null) {
            renderGesture(effectList, curRender)
        } else {
            createRender(effectList)
        }
    }

    /**
     * 横竖屏切换的时候 调用
     */
    override fun onOrientationChanged(isLandscape: Boolean) {
        // isLandscape is stored first. Before the first update or after destroy, this then returns
        // early.
        this.isLandscape = isLandscape
        val tmpRenderInfo = renderInfo ?: return
        LogWrapper.info(
            TAG,
            "${this.hashCode()} [GestureEffectRender] [onOrientationChanged]"
        )
        // Everything is removed first, so each effect the new orientation supports is re-added
        // from the directory matching it.
        renderInfo?.gestureList?.forEach {
            multiRender?.removeEffect(it.filePath ?: "")
        }
        this.isLandscape = isLandscape

        tmpRenderInfo.gestureList.forEach {
            // In landscape, each recorded effect without landscape support is removed by id and
            // triggers its own toast, so two such effects show the toast twice.
            if (isLandscape) {
                //   横屏状态
                if (!EffectUtils.isSupportLandscape(coreEffectDataApi, it.effectIdValue)) {
                    LogWrapper.info(
                        TAG,
                        "[GestureEffectRender] [onOrientationChanged] not support landscape id = ${it.effectIdValue}"
                    )
                    multiRender?.removeEffect(it.filePath ?: "")
                    commonToastService().showToast(
                        safeContextWrapper.getString(R.string.gesture_landscape_unsupported_tip)
                    )
                }
            }
        }

        // A copy is needed because the recorded list is cleared next, and renderGesture clears and
        // refills it. Passing the list directly would hand renderGesture an empty list.
        val cacheList = mutableListOf<GestureEffect>()
        renderInfo?.gestureList?.forEach {
            cacheList.add(it)
        }
        LogWrapper.info(
            TAG,
            "[GestureEffectRender] [onOrientationChanged] cacheList = $cacheList"
        )
        // With the old list empty, renderGesture finds nothing to remove and re-adds every cached
        // effect that the orientation supports.
        renderInfo?.gestureList?.clear()
        updateGestures(cacheList)
    }
}

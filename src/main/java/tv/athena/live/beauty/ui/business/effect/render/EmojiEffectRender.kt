/*
 * Renders one emoji effect at a time through a multi-effect renderer from the video effect
 * service, and picks portrait or landscape effect files by the current orientation.
 * renderEmojiEffect clears the previous effects, loads each file and records the loaded infos in
 * renderInfo along with currentEffect. sendEffectCmd forwards a command to every loaded effect,
 * and destroyEffect clears both fields. The renderer is created lazily on the first render and
 * reused afterwards. On an orientation change all effects are removed and the current effect is
 * reloaded on mScope.
 */
package tv.athena.live.beauty.ui.business.effect.render

import app.log.LogHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.api.IOrientationChanged
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.safeContextWrapper
import tv.athena.live.videoeffect.api.EffectFile
import tv.athena.live.videoeffect.api.EffectInfo
import tv.athena.live.videoeffect.api.IVideoEffectService
import tv.athena.live.videoeffect.api.RenderParams
import tv.athena.live.videoeffect.api.render.IMultiVideoEffectRender
import tv.athena.live.beauty.component.common.liveStatusService

class EmojiEffectRender(
    val mScope: CoroutineScope, private val videoEffectApi: IVideoEffectService,
    private val componentViewModel: EffectComponentViewModel?
) : IOrientationChanged {
    companion object {
        private const val TAG = "EmojiEffectRender"
    }

    /**
     * Non-null only after a render has finished and before destroyEffect runs; sendEffectCmd and
     * destroyEffect both check it.
     */
    private var renderInfo: RenderInfo? = null
    /**
     * Created once, on the first render, and never reset in this class.
     */
    private var effectRender: IMultiVideoEffectRender? = null
    /**
     * The effect to reload when orientation changes; destroyEffect clears it.
     */
    private var currentEffect: EmojiEffect? = null
    /**
     * Null when any link in the componentViewModel chain is null; the orientation checks then
     * treat the screen as portrait.
     */
    private val liveStatusService = componentViewModel?.component?.componentContext?.commonService?.liveStatusService
    private val coreEffectDataApi = componentViewModel?.component?.componentContext?.coreEffectDataApi

    private suspend fun createEmojiRender(
        emojiEffect: EmojiEffect
    ) {
        val isLandscape = liveStatusService?.isLandscapeFlow?.value ?: false
        // A landscape screen with an effect that doesn't support it returns before anything
        // changes, so any earlier effect and renderInfo stay in place.
        if (isLandscape && !EffectUtils.isSupportLandscape(coreEffectDataApi, emojiEffect.effectIdValue)) {
            LogWrapper.info(TAG, "[EmojiEffectRender] [createEmojiRender] but not support landscape effect: $emojiEffect")
            return
        }

        val curEffectRender = effectRender
        if (curEffectRender == null) {
            // Built from this effect's type; later effects reuse the same renderer whatever their
            // type.
            effectRender = videoEffectApi.createMultiEffectRender(emojiEffect.effectType)
        }
        // Removes the previous effects and clears currentEffect before loading, so only one emoji
        // effect is shown at a time.
        destroyEffect()
        LogWrapper.info(
            TAG, "[createRender] effect=" +
                    "$emojiEffect, curRenderInfo=$renderInfo, mCurEffectRender=$effectRender"
        )
        val renderInfoList = mutableListOf<EffectInfo>()
        // Portrait files are used unless the screen is landscape and the effect supports
        // landscape; for example, landscape with support true goes to the else branch.
        if (liveStatusService?.isLandscapeFlow?.value != true || !EffectUtils.isSupportLandscape(coreEffectDataApi, emojiEffect.effectIdValue)) {
            handleEffectFileList(emojiEffect.emojiEffectFileList, renderInfoList)
        } else {
            if (emojiEffect.landscapeEmojiEffectFileList != null) {
                handleEffectFileList(emojiEffect.landscapeEmojiEffectFileList, renderInfoList)
            } else {
                LogWrapper.info(TAG, "[EmojiEffectRender] [createEmojiRender] but landscapeEmojiEffectFileList == null")
                // Falls back to the portrait files when the effect supports landscape but supplies
                // no landscape list.
                if (EffectUtils.isSupportLandscape(coreEffectDataApi, emojiEffect.effectIdValue)) {
                    handleEffectFileList(emojiEffect.emojiEffectFileList, renderInfoList)
                }
            }
        }
        // Set even when every load failed and the list is empty; sendEffectCmd then treats the
        // command as sent but reaches no effect.
        renderInfo = RenderInfo(
            emojiEffect.effectIdValue, emojiEffect.isMakeUp, renderInfoList,
        )
        currentEffect = emojiEffect
        LogWrapper.info(TAG, "[createRender] success , curRenderInfo=$renderInfo")
    }

    /**
     * 将特效文件逐个加载到渲染器，并收集加载得到的特效信息
     */
    private suspend fun handleEffectFileList(
        effectFileList: List<EffectFile>,
        renderInfoList: MutableList<EffectInfo>
    ) {
        // Files load in list order; a failed load is logged and skipped without stopping the rest.
        effectFileList.forEach { effectFile ->
            val renderIndex = effectFile.type.mapLevelToSize()
            LogWrapper.info(
                TAG,
                "handleEffectFileList: match renderIndex: ${effectFile.md5}->$renderIndex"
            )
            // When effectRender is null this yields null, so every file is logged as a failure.
            val effectInfo = effectRender?.loadMultiEffect(
                null,
                effectFile,
                RenderParams(renderIndex)
            )
            if (effectInfo != null) {
                renderInfoList.add(effectInfo)
            } else {
                LogWrapper.error(
                    TAG,
                    "[createRender] fail , effectFile=$effectFile , effectInfo is null "
                )
            }
        }
    }

    fun destroyEffect() {
        // removeAllEffect runs only if something was rendered, but currentEffect is cleared either
        // way.
        if (renderInfo != null) {
            LogWrapper.info(TAG, "[destroyEffect]  curRenderInfo=$renderInfo")
            effectRender?.removeAllEffect()
            renderInfo = null
        }
        currentEffect = null
    }

    fun holdOn(holdOn: Boolean) {
        LogHelper.logBooleanValue("[EmojiEffectRender] [holdOn] ", TAG, holdOn)
        // No-op before the first render creates effectRender.
        effectRender?.holdOnAll(holdOn)
    }

    suspend fun renderEmojiEffect(emojiEffect: EmojiEffect) {
        createEmojiRender(emojiEffect)
    }

    fun sendEffectCmd(cmd: String) {
        var sendSuccess = false
        val curEffectRender = effectRender
        val curRenderInfo = renderInfo
        // The command is sent once per loaded effect, addressed by its renderIdAlias.
        if (curEffectRender != null && curRenderInfo != null) {
            sendSuccess = true
            curRenderInfo.emojiEffectInfoList.forEach { emojiEffect ->
                LogWrapper.info(
                    TAG,
                    "sendEffectCmdJson: ${emojiEffect.renderIdAlias}, cmd=${cmd}"
                )
                curEffectRender.setEffectCompatParameter(emojiEffect.renderIdAlias, cmd)
            }
        }
        if (!sendSuccess) {
            LogWrapper.info(TAG, "sendEffectCmdJson: ignore")
        }
    }

    override fun onOrientationChanged(isLandscape: Boolean) {
        LogHelper.logBooleanValue("[EmojiEffectRender] [onOrientationChanged] isLandscape = ", TAG, isLandscape)
        effectRender?.removeAllEffect()
        currentEffect?.let {
            // For an unsupported landscape effect the user sees a toast and the repository is
            // asked to clear the emoji. The reload below still launches, but createEmojiRender
            // returns early at its landscape check, so nothing is drawn.
            if (isLandscape && !EffectUtils.isSupportLandscape(coreEffectDataApi, it.effectIdValue)) {
                commonSingleService().showToast(safeContextWrapper.getString(R.string.string_Z))
                mScope.launch {
                    componentViewModel?.emojiRepositoryStateFlow?.value?.updateEmojiEffect(null)
                }
            }
        }
        currentEffect?.let { currentEmojiEffect ->
            mScope.launch {
                renderEmojiEffect(currentEmojiEffect)
            }
        }
    }

    /**
     * Compared by value on effect id, make-up flag and the loaded info list; toString prints only
     * the list size.
     */
    class RenderInfo(
        val effectId: Int, val isMakeUp: Boolean,
        val emojiEffectInfoList: List<EffectInfo>,
    ) {
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other !is RenderInfo) {
                return false
            }
            val otherInfo = other
            if (effectId != otherInfo.effectId) {
                return false
            }
            if (isMakeUp != otherInfo.isMakeUp) {
                return false
            }
            return emojiEffectInfoList == otherInfo.emojiEffectInfoList
        }

        override fun hashCode(): Int {
            var result = effectId.hashCode()
            // Example: effectId 5 with isMakeUp true gives 31 * 5 + 1 = 156, which is then
            // multiplied by 31 and added to the list's hash.
            result = 31 * result + (if (isMakeUp) 1 else 0)
            return 31 * result + emojiEffectInfoList.hashCode()
        }

        override fun toString(): String {
            return "RenderInfo(effectId=$effectId, isMakeUp=$isMakeUp, emojiEffectInfoList size=${emojiEffectInfoList.size})"
        }
    }
}

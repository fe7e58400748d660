/*
 * Adapts the effect view model to the public and inner effect APIs, forwarding each call or
 * property read to the view model. Emoji queries read the repository from
 * emojiRepositoryStateFlow.value and its current effect from curEmojiEffectFlow.value at the
 * moment of the call, so each answer is a snapshot of that moment. When the repository or the
 * current effect is absent, the queries fall back to null or false.
 */
package tv.athena.live.beauty.component.effect

import androidx.fragment.app.Fragment
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject
import tv.athena.live.beauty.component.base.Event
import tv.athena.live.beauty.component.effect.api.IEffectComponentApi
import tv.athena.live.beauty.component.effect.api.inner.IInnerEffectComponentApi
import tv.athena.live.beauty.ui.api.IExternalEffectHandler
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.newui.effect.preview.EffectPreviewFragment
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Implement the interfaces of [IEffectComponentApi] and [IInnerEffectComponentApi]
 */
internal class EffectComponentApiImpl(
    val viewModel: EffectComponentViewModel,
) : IEffectComponentApi, IInnerEffectComponentApi {

    companion object {
        private const val TAG = "EffectComponentApiImpl"
    }

    override fun handleEvent(event: Event): Boolean {
        return viewModel.handleEvent(event)
    }

    /**
     * If no repository is loaded yet, nothing is cleared and no error is raised.
     */
    override suspend fun clearEmojiEffect() {
        LogWrapper.i(TAG, "[clearEmojiEffect]")
        val emojiEffectRepository = viewModel.emojiRepositoryStateFlow.value
        emojiEffectRepository?.clearEmojiEffect()
    }

    /**
     * Yields null when there is no repository, no current effect, or the effect has no expandJson.
     */
    override val curEmojiExpandJson: String? get() {
        val emojiEffectRepository = viewModel.emojiRepositoryStateFlow.value
        val expandJson = emojiEffectRepository?.curEmojiEffectFlow?.value
        LogWrapper.i(TAG, "[getCurEmojiExpandJson] curEmojiEffect:$expandJson")
        return expandJson?.expandJson
    }

    override val curTouchScreenEffectTipShownFlow: StateFlow<Boolean> get() {
        return viewModel.visibleFlow
    }

    /**
     * Each read builds a new EffectPreviewFragment; the context passed in is null when the view
     * model has no component.
     */
    override val effectTipFragment: Fragment get() {
        return EffectPreviewFragment(
            (viewModel.component as EffectComponent?)?.getComponentContext(),
            viewModel
        )
    }

    override val externalEffectHandler: IExternalEffectHandler? get() {
        return viewModel.getExternalEffectHandler()
    }

    /**
     * Because isMakeUp may be null, only an explicit true counts; null or false both give false.
     */
    override fun hasMakeUpEmoji(): Boolean {
        val emojiEffectRepository = viewModel.emojiRepositoryStateFlow.value
        val expandJson = emojiEffectRepository?.curEmojiEffectFlow?.value
        val isMakeup = expandJson?.isMakeUp
        LogWrapper.i(TAG, "[hasMakeUpEmoji] isMakeUp emoji:$isMakeup")
        return isMakeup == true
    }

    override fun holdOnRender(holdOn: Boolean) {
        LogWrapper.i(TAG, "[holdOnRender] holdOn:$holdOn")
        viewModel.holdOnEmojiRender(holdOn)
    }

    override fun isCommonEmojiFlow(): StateFlow<Boolean> {
        return viewModel.isCommonEmojiFlow()
    }

    /**
     * Reads the is3Deffect flag from the current effect's expandJson; for example,
     * {"is3Deffect":true} gives true, while a missing key, an empty string or a null expandJson
     * gives false. A parse exception is logged and also leaves the result false.
     */
    override fun isCurThreeDimenEffectWorking(): Boolean {
        val emojiEffectRepository = viewModel.emojiRepositoryStateFlow.value
        val curEmojiFlow = emojiEffectRepository?.curEmojiEffectFlow
        var result = false
        val jsonText = curEmojiFlow?.value?.expandJson
        if (jsonText != null) {
            try {
                result = jsonText.takeIf { it.isNotEmpty() }
                    ?.let { JSONObject(it).optBoolean("is3Deffect") } ?: false
            } catch (e: Exception) {
                LogWrapper.info("isCurThreeDimenEffectWorking", "parse expandJson json error")
            }
        }
        LogWrapper.i(TAG, "[isCurThreeDimenEffectWorking] is3Deffect:$result curEmojiEffect:$curEmojiFlow")
        return result
    }

    /**
     * Reported as true when the view model says its focus view is disabled.
     */
    override fun isCurTouchScreenEffect(): Boolean {
        return viewModel.isFocusViewDisabled()
    }

    override fun reset() {
        viewModel.resetState()
    }

    /**
     * Returns the view model's result, unlike the panel item click handler, which always returns
     * true.
     */
    override fun showPanel(params: PanelShowParams): Boolean {
        return viewModel.showPanelWithGroup(params)
    }
}

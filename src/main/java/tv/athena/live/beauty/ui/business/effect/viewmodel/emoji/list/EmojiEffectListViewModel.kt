/*
 * Exposes emoji effect state to a list screen as two StateFlows, each derived from the effect
 * component's emoji repository flow and collected in viewModelScope, so collection stops when this
 * ViewModel is cleared.
 */
package tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.list

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.business.effect.data.EmojiEffect
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

class EmojiEffectListViewModel(
    beautyComponentContext: BeautyComponentContext,
    componentViewModel: EffectComponentViewModel
) : ViewModel() {

    private val componentContext = beautyComponentContext
    private val effectViewModel = componentViewModel

    /**
     * The type allows null, so observers must treat a null list separately from an empty one.
     */
    val followEffects: StateFlow<List<ServerEffect>?> =
        componentViewModel.emojiRepositoryStateFlow.memberFlowAsStateFlow(viewModelScope) {
            getFollowEffectListFlow()
        }

    /**
     * Read from the same repository flow as followEffects; null is a possible value.
     */
    val curEmojiEffect: StateFlow<EmojiEffect?> =
        componentViewModel.emojiRepositoryStateFlow.memberFlowAsStateFlow(viewModelScope) {
            getCurEmojiEffectFlow()
        }

    companion object {

        private const val TAG = "EmojiEffectListViewModel"
    }
}

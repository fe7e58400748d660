/*
 * Exposes matting effect data to the UI as two StateFlows. Each is built from the component view
 * model's mattingEffectRepoFlow through memberFlowAsStateFlow in viewModelScope, and its lambda
 * picks which repo member to read.
 */
package tv.athena.live.beauty.ui.matting.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.StateFlow
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.model.ServerEffectWrapper
import tv.athena.live.beauty.utils.memberFlowAsStateFlow

class MattingEffectListViewModel(
    private val beautyComponentContext: BeautyComponentContext,
    private val componentViewModel: MattingComponentViewModel
) : ViewModel() {

    /**
     * Reads getFollowEffectList() from the repo value; the nullable type allows the flow to hold
     * no list.
     */
    val followBgResList: StateFlow<List<ServerEffectWrapper>?> = componentViewModel.mattingEffectRepoFlow.memberFlowAsStateFlow(viewModelScope) { getFollowEffectList() }
    val curMattingBgRes: StateFlow<MattingEffect?> = componentViewModel.mattingEffectRepoFlow.memberFlowAsStateFlow(viewModelScope) { curMattingBgRes }

    companion object {
        private const val TAG = "MattingEffectListViewModel"
    }
}

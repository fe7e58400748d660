package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The host's live state as the beauty components see it: the live stage, the screen orientation, whether the
 * stream is on, the PK state, which effects the host holds on, and the preview's restarts during a live.
 */
interface ILiveStatusService {
    val liveStageFlow: StateFlow<EntShowLiveStage>
    val isLandscapeFlow: StateFlow<Boolean?>
    val streamingFlow: StateFlow<Boolean>
    val pkTypeFlow: StateFlow<PKType?>
    val effectHoldOnFlow: StateFlow<EffectHoldOn?>
    val inputLockedFlow: StateFlow<Boolean>
    val videoStreamCountFlow: StateFlow<Int>
    val stopLivePreviewAgainFlow: SharedFlow<StopLivePreviewAgain>

    /** The preview was stopped during a live and started again ([isStartPreview]) or stopped. */
    data class StopLivePreviewAgain(val isStartPreview: Boolean)
}

package tv.athena.live.beauty.core.framewrok

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The live-room state that the host tells the beauty service (ILiveBeautyService.debugLive, debugPk,
 * setScreenLandScape, notifyVideoCount, setEffectHoldOn), held as flows for the components.
 */
class LiveStatusService : ILiveStatusService {
    override val liveStageFlow = MutableStateFlow<EntShowLiveStage>(EntShowLiveStage.Preparing)
    override val isLandscapeFlow = MutableStateFlow<Boolean?>(null)
    override val streamingFlow = MutableStateFlow(false)
    override val pkTypeFlow = MutableStateFlow<PKType?>(PKType.None)
    override val effectHoldOnFlow = MutableStateFlow<EffectHoldOn?>(null)
    override val inputLockedFlow = MutableStateFlow(false)
    override val videoStreamCountFlow = MutableStateFlow(0)
    override val stopLivePreviewAgainFlow = MutableSharedFlow<ILiveStatusService.StopLivePreviewAgain>(extraBufferCapacity = 1)
}

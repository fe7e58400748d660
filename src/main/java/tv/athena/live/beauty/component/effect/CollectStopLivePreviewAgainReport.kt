/*
 * Suspends while it feeds the panel dialog show flow, the live preview visible flow and the
 * stopLivePreviewAgainFilter result to D, then collects the outcome with
 * StopLivePreviewAgainCollector, which is given the model.
 */
package tv.athena.live.beauty.component.effect

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.D
import tv.athena.live.beauty.component.common.BeautyComponentContext

/** 收集并上报再次停止直播预览. */
internal suspend fun collectStopLivePreviewAgainReport(context: BeautyComponentContext,
						       model : EffectComponentViewModel

)
{
  // The BooleanRef starts false and is a mutable box shared with the collector.
  val isShow = Ref.BooleanRef()
  D(context.commonService.panelDialogCache.dialogShowFlow,
    context.commonService.livePreviewState.visibleFlow,
    stopLivePreviewAgainFilter())
			 .collect(StopLivePreviewAgainCollector(isShow, model))
}

package tv.athena.live.beauty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.beauty.api.IBeautyComponentApi
import tv.athena.live.beauty.component.common.BeautyComponentManager
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelEventHandler
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.utils.LogWrapper

/**
 * The beauty entry panel: shows the beauty component's panel, and passes panel and detail-page visibility to the
 * host's handler.
 */
class LiveBeautyPanelApiImpl(
    private val scope: CoroutineScope,
    private val commonService: ICommonService,
    private val componentManager: BeautyComponentManager
) : ILiveBeautyPanelApi {

    companion object {
        private const val TAG = "LiveBeautyPanelApiImpl"
    }

    private var handlerJobs: List<Job> = emptyList()

    override fun show(params: PanelShowParams) {
        val shown = componentManager.getComponentApi(IBeautyComponentApi::class.java)?.showPanel(params)
        LogWrapper.info(TAG, "[show] shown:$shown")
    }

    override fun setLiveBeautyPanelEventHandler(handler: ILiveBeautyPanelEventHandler?) {
        handlerJobs.forEach { it.cancel() }
        handlerJobs = if (handler == null) emptyList() else listOf(
            scope.launch { commonService.getPanelVisibleFlow().filterNotNull().collect { handler.onPanelShown(it) } },
            scope.launch {
                kotlinx.coroutines.flow.combine(commonService.getPanelVisibleFlow(), commonService.getPanelDetailFlow()) { _, detail -> detail }.filterNotNull().collect {
                    handler.onPanelDetailsShownV2(commonService.getPanelVisibleFlow().value == true, it)
                }
            }
        )
    }
}

/*
 * Turns the session's components into a bottom sheet of entries and feeds the shared panel state
 * to one host handler. show() asks the component manager for each component's entry wrapper,
 * orders them and opens EffectBottomDialogFragment; setLiveBeautyPanelEventHandler starts
 * collectors in the session's scope over CommonService's panel-visible and panel-detail flows.
 */
package tv.athena.live.beauty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.base.BeautyBaseComponent
import tv.athena.live.beauty.component.common.BeautyComponentManager
import tv.athena.live.beauty.component.common.ICommonService
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelApi
import tv.athena.live.beauty.ui.api.ILiveBeautyPanelEventHandler
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.newui.effect.bottom.EffectBottomDialogFragment
import tv.athena.live.beauty.utils.LogWrapper

/**
 * The beauty entry panel: shows the components' entries, and passes panel and detail-page visibility to the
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

    /**
     * The collectors of the current handler; each set cancels them before replacing them, so at
     * most one handler is fed.
     */
    private var handlerJobs: List<Job> = emptyList()

    /** Opens the entry panel: the entries of the session's components, in their order, each opening its panel. */
    override fun show(params: PanelShowParams) {
        val items = ArrayList<ItemWrapper>()
        // Components that are not BeautyBaseComponent, or that return no wrapper, add no entry.
        componentManager.forEachComponent { (it.value as? BeautyBaseComponent<*, *, *>)?.getItemWrapper()?.let(items::add) }
        items.sortBy { it.order }
        LogWrapper.info(TAG, "[show] entries:${items.map { it.tag ?: it.text }}")
        EffectBottomDialogFragment(componentManager, null, params.isReloadIfNecessaryDataUnready, items)
            .show(params.fragmentManager, "EffectBottomDialogFragment")
    }

    override fun setLiveBeautyPanelEventHandler(handler: ILiveBeautyPanelEventHandler?) {
        handlerJobs.forEach { it.cancel() }
        // A null handler only stops the old collectors. The first collector passes every non-null
        // visibility value to onPanelShown.
        handlerJobs = if (handler == null) emptyList() else listOf(
            scope.launch { commonService.getPanelVisibleFlow().filterNotNull().collect { handler.onPanelShown(it) } },
            scope.launch {
                // combine emits once both flows have a value and again on each change of either,
                // passing on only the detail; visibility is re-read from its current value, null
                // counting as hidden. With detail X, visibility true then false gives (true, X)
                // then (false, X).
                kotlinx.coroutines.flow.combine(commonService.getPanelVisibleFlow(), commonService.getPanelDetailFlow()) { _, detail -> detail }.filterNotNull().collect {
                    handler.onPanelDetailsShownV2(commonService.getPanelVisibleFlow().value == true, it)
                }
            }
        )
    }
}

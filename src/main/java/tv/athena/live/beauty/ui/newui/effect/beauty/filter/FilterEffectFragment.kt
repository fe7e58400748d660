/*
 * Shows the filter effects either as a grid or as a horizontal strip, depending on
 * commonSingleService().isGridStyle(). The list is filled from the filter view model's server
 * effect flow. The current filter effect flow is mirrored as the adapter's selection and as a
 * highlighted reset tile. Item clicks go through the view model, which checks whether effects may
 * be used and applies the effect, and the item's download state is updated around the result. The
 * scroll offset is saved to, and restored from, the component view model's panel dialog cache.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.filter

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.makeramen.roundedimageview.RoundedImageView
import kotlinx.coroutines.Job
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.business.effect.data.emptyServerEffect
import tv.athena.live.beauty.ui.business.effect.data.isStyleUpEffect
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.filter.FilterEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.BeautyGridLayoutManager
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.commonDataService

class FilterEffectFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null
) : Fragment() {

    companion object {
        private const val TAG = "FilterEffectFragment"
    }

    /**
     * Holds the coroutine that observes curFilterEffect. It is cancelled and replaced whenever a
     * new server list arrives, so earlier selection observers do not keep running.
     */
    private var collectJob: Job? = null

    // Without a context or component view model no view model is created and the lazy yields null
    private val viewModelLazy: Lazy<FilterEffectViewModel?> =
        if (componentContext != null && componentViewModel != null) {
            // The view model lives in this fragment's own viewModelStore. The non-null asserts
            // inside the factory hold because this branch runs only when both arguments are
            // non-null.
            createViewModelLazy(
                FilterEffectViewModel::class,
                { viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            return FilterEffectViewModel(componentContext!!, componentViewModel!!) as T
                        }
                    }
                }
            )
        } else {
            LogWrapper.info("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
            // This Lazy reports itself initialized and always yields null, so every
            // getFilterViewModel()?.… call becomes a no-op.
            object : Lazy<FilterEffectViewModel?> {
                override val value: FilterEffectViewModel?
                    get() = null

                override fun isInitialized(): Boolean = true
            }
        }

    /**
     * The adapter is a fragment field, so the same instance is attached to the RecyclerView each
     * time the view is created.
     */
    private val adapter = FilterEffectAdapter(componentContext)

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout must agree with onViewCreated, which looks up the reset tile and the list
        // container only when grid style is off.
        if (commonSingleService().isGridStyle()) {
            return inflater.inflate(R.layout.J, container, false)
        }
        return inflater.inflate(R.layout.I, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated")

        if (!commonSingleService().isGridStyle()) {
            val vReset = view.findViewById<FrameLayout>(R.id.T1)

            if (vReset != null) {
                // Only a hiddenFilterTitle of exactly 1 blanks the label. Any other value, or a
                // missing channel config, shows the string resource.
                if (componentContext?.commonService?.commonDataService?.channelConfig?.hiddenFilterTitle == 1) {
                    view.findViewById<TextView>(R.id.V1)?.text = ""
                } else {
                    view.findViewById<TextView>(R.id.V1)?.text = vReset.context.getString(R.string.y1)
                }
                view.findViewById<RoundedImageView>(R.id.S1)
                    ?.setImageResource(R.drawable.g1)
                vReset.setOnClickListener { resetFilter(it) }
            }
            val channelConfig = componentContext?.commonService?.commonDataService?.channelConfig
            if (channelConfig != null) {
                val filterLocation = channelConfig.filterListGravity
                val container = view.findViewById<LinearLayout>(R.id.n2)
                if (container != null) {
                    // For example, a filterListGravity of 1 centres the list vertically, while any
                    // value outside 0..2, such as 5, falls back to top.
                    val gravity = when (filterLocation) {
                        0 -> Gravity.TOP
                        1 -> Gravity.CENTER_VERTICAL
                        2 -> Gravity.BOTTOM
                        else -> Gravity.TOP // 默认为顶部
                    }
                    container.gravity = gravity
                }
            }
        }

        val rvFilter = view.findViewById<ObservableScrollRecyclerView>(R.id.Y1)
        // Saves the last offset in the panel dialog cache so that reopening the panel can restore
        // it. Without a component view model, restoring starts from 0, and a horizontal offset is
        // restored only in list style.
        rvFilter.setScrollRule(object : ObservableScrollRecyclerView.ScrollRule() {
            override fun saveLastOffset(lastOffset: Int) {
                componentViewModel?.getPanelDialogCache()?.setFilterScroll(lastOffset)
            }

            override fun getLastScroll(): Int {
                return componentViewModel?.getPanelDialogCache()?.getFilterScroll() ?: 0
            }

            override fun getRuleName(): String {
                return TAG
            }

            override fun isRestoreScrollX(): Boolean {
                return !commonSingleService().isGridStyle()
            }

        })
        rvFilter.apply {
            setHasFixedSize(true)
            layoutManager = if (commonSingleService().isGridStyle()) {
                BeautyGridLayoutManager(context, 4)
            } else {
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            }
            adapter = this@FilterEffectFragment.adapter
        }

        // Each change of the custom handler is forwarded to the adapter while the view lifecycle
        // is at least started.
        componentViewModel?.getFilterCustomHandlerFlow()?.let { flow ->
            viewLifecycleScope().launchWhenStarted {
                flow.collect {
                    LogWrapper.info(TAG, "[observeCustomHandler] handler changed: $it")
                    adapter.setCustomHandler(it)
                }
            }
        }

        getFilterViewModel()?.getServerEffects()?.let { flow ->
            viewLifecycleScope().launchWhenStarted {
                flow.collect {
                    // A new list starts a fresh selection observer below, so the previous one is
                    // cancelled first.
                    collectJob?.cancel()

                    if (commonSingleService().isGridStyle()) {
                        // In grid style an empty effect is always put at the front. For example, 3
                        // server effects give 4 items, and a null list gives just the empty item.
                        val localItems = it?.map { EffectItem(it) }?.toMutableList() ?: mutableListOf()
                        localItems.add(0, EffectItem(emptyServerEffect()))
                        adapter.setItems(localItems)
                    } else {
                        // In list style a null list empties the adapter and returns early, before
                        // the scroll is restored or a selection observer is started.
                        if (it == null) {
                            adapter.setItems(mutableListOf())
                            return@collect
                        }
                        adapter.setItems(it.map { EffectItem(it) }.toMutableList())
                    }

                    // The scroll is restored only after setItems, so the saved offset is applied
                    // to the new content.
                    view.findViewById<ObservableScrollRecyclerView>(R.id.Y1).setScrollObserverAndRestoreScroll()

                    // 观察当前选中的效果
                    collectJob = viewLifecycleScope().launchWhenCreated {
                        getFilterViewModel()?.curFilterEffect?.let { curFlow ->
                            curFlow.collect { effect ->
                                LogWrapper.info(TAG, "[collect] apply effect=$effect")
                                // There are three cases. A normal effect is cached and selected by
                                // its effectId, and the reset tile is not highlighted. A style-up
                                // effect leaves no item selected and highlights the reset tile. No
                                // effect clears the selection, then grid style calls
                                // selectEffect(0) while list style highlights the reset tile.
                                if (effect != null) {
                                    if (!effect.isStyleUpEffect()) {
                                        getFilterViewModel()?.cacheEffect(effect)
                                        adapter.selectEffect(effect.effectId)
                                        updateSelectionBackground(false)
                                    } else {
                                        adapter.clearSelection()
                                        updateSelectionBackground(true)
                                    }
                                } else {
                                    adapter.clearSelection()
                                    if (commonSingleService().isGridStyle()) {
                                        adapter.selectEffect(0)
                                    } else {
                                        updateSelectionBackground(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        adapter.setItemClickListener { item, pos ->
            LogWrapper.info(TAG, "onItemClick ${getFilterViewModel()?.curFilterEffect?.value?.effectId} -- ${item.effect.id}")
            // The beauty mode is switched to Beauty only when the clicked item's id differs from
            // the current effect's id. This check runs before the invalid-item check.
            if (getFilterViewModel()?.curFilterEffect?.value
                    ?.effectId != item.effect.id) {
                componentContext?.commonService?.setBeautyMode(ModifyType.Beauty)
            }
            // An invalid item clears the current effect and selects 0 without reporting or
            // applying anything.
            if (item.isInvalid) {
                getFilterViewModel()?.clearEffect()
                adapter.selectEffect(0)
                return@setItemClickListener
            }
            viewLifecycleScope().launchWhenCreated {
                // When the view model says effects cannot be used, the click stops here, before
                // the statistics report and before any download state changes.
                if (getFilterViewModel()?.checkCanNotUseEffect(childFragmentManager) == true) return@launchWhenCreated
                componentViewModel?.beautyStatisticsReport?.reportFilterClick(item.effect.id, item.effect.name)
                val preState = item.downLoadType
                // Only an item that was not downloaded shows DownLoading while the effect is
                // applied. On Failure the state returns to its value from before the click, for
                // example UnDownLoad again. Otherwise it becomes IsDownLoaded, which includes the
                // case where no view model exists and the result is null.
                if (preState == DownLoadType.UnDownLoad) {
                    setItemDownloadState(item, DownLoadType.DownLoading, pos)
                }
                val ret = getFilterViewModel()?.applyFilterEffect(item.effect)
                if (ret is Result.Failure) {
                    setItemDownloadState(item, preState, pos)
                    LogWrapper.info(TAG, ret.errorMessage ?: "应用滤镜出错~")
                    return@launchWhenCreated
                }
                setItemDownloadState(item, DownLoadType.IsDownLoaded, pos)
            }
        }

        observeNotifyRefresh()
    }

    /**
     * True puts the highlight drawable on the reset tile and false removes its background. When
     * the view is gone, or the layout has no reset tile, nothing happens.
     */
    private fun updateSelectionBackground(isSelected: Boolean) {
        view?.findViewById<FrameLayout>(R.id.T1)?.apply {
            if (isSelected) {
                setBackgroundResource(R.drawable.j1)
            } else {
                background = null
            }
        }
    }

    /**
     * Returns null whenever the fragment was built without a context or component view model.
     */
    private fun getFilterViewModel() = viewModelLazy.value

    /**
     * Only a true event rebinds every item, and only while the view lifecycle is resumed. False
     * and null events are just logged.
     */
    private fun observeNotifyRefresh() {
        componentViewModel?.newBeautySwitchEvents?.let {
            viewLifecycleScope().launchWhenResumed {
                it.collect { notifyRefresh ->
                    LogWrapper.info(TAG, "observerNotifyRefresh $notifyRefresh")
                    if (true == notifyRefresh) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    private fun resetFilter(view: View) {
        // The beauty mode is set only when a current effect id exists, but the effect is cleared
        // in every case.
        getFilterViewModel()?.curFilterEffect?.value?.effectId?.let {
            componentContext?.commonService?.setBeautyMode(ModifyType.Beauty)
        }
        getFilterViewModel()?.clearEffect()
    }

    /**
     * Changes the item in place and rebinds only that row, so pos must be the item's current
     * position in the adapter.
     */
    private fun setItemDownloadState(item: EffectItem, state: DownLoadType, pos: Int) {
        item.downLoadType = state
        adapter.notifyItemChanged(pos)
    }
}

/*
 * Shows the style-up makeup effects in a RecyclerView, as a four-column grid or a horizontal strip
 * depending on isBeautyGridMode, which also decides the layout file, the layout manager and
 * whether a leading empty entry is inserted. Each list emitted by serverEffectList replaces the
 * adapter items and starts a fresh collector on curStyleUpEffect, kept in collectJob, that syncs
 * the selection, the highlight of the "none" tile and the scroll position. Item clicks switch the
 * beauty mode, report statistics, mark download progress and call applyEffect in a coroutine. The
 * scroll offset is kept in the panel dialog cache across view recreation.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.styleup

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
import tv.athena.live.beauty.ui.business.effect.data.isStyleUpEffect
import tv.athena.live.beauty.ui.business.effect.data.emptyServerEffect
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.styleup.StyleUpEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.BeautyGridLayoutManager
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.commonDataService

/**
 * 美颜面板-风格妆 Fragment
 */
class StyleUpEffectFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null
) : Fragment() {

    companion object {
        private const val logTag = "StyleUpEffectFragment"
    }

    // 仅在上下文和组件 ViewModel 都存在时创建 ViewModel, 否则为 null
    private val viewModel: StyleUpEffectViewModel? by if (componentContext != null && componentViewModel != null) {
        // The ViewModel is stored in this fragment's own viewModelStore, and the factory builds it
        // from the two constructor arguments.
        createViewModelLazy(StyleUpEffectViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T {
                    // The !! operators hold only because this branch runs after both values were
                    // checked for null.
                    return StyleUpEffectViewModel(componentContext!!, componentViewModel!!) as T
                }
            }
        })
    } else {
        // Logged once, when the fragment is constructed without a context or component ViewModel.
        LogWrapper.warn("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
        // Always yields null and reports itself as initialized, so every viewModel?. call in this
        // class does nothing.
        object : Lazy<StyleUpEffectViewModel?> {
            override val value: StyleUpEffectViewModel?
                get() = null

            override fun isInitialized(): Boolean = true
        }
    }

    /**
     * Created with the fragment instance rather than the view, so the adapter and its items
     * outlive a recreated view.
     */
    private val adapter = StyleUpEffectAdapter(componentContext)

    /**
     * Holds the curStyleUpEffect collector started for the latest list; it is cancelled on each
     * new list so only one such collector runs.
     */
    private var collectJob: Job? = null

    /**
     * Looks up the g2 tile on every call; does nothing when there is no view or the inflated
     * layout has no g2.
     */
    private fun setHighlighted(highlighted: Boolean) {
        val highlightView = view?.findViewById<FrameLayout>(R.id.g2)
        highlightView?.let {
            if (highlighted) {
                highlightView.setBackgroundResource(R.drawable.j1)
            } else {
                highlightView.background = null
            }
        }
    }

    private fun observeNotifyRefresh() {
        // Only an emitted true rebinds the whole list; false or null values are logged and
        // ignored.
        componentViewModel?.newBeautySwitchEvents?.also {
            (this@StyleUpEffectFragment).viewLifecycleScope().launchWhenResumed {
                it.collect { refresh ->
                    LogWrapper.info(logTag, "observerNotifyRefresh $refresh")
                    if (true == refresh) {
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }
    }

    /**
     * The beauty mode is reset only when an effect is currently applied, but the effect is cleared
     * either way.
     */
    private fun handleRootClick(view: View) {
        //清除当前风格妆
        if (viewModel?.curStyleUpEffect?.value?.effectId != null) {
            componentContext?.commonService?.setBeautyMode(ModifyType.Beauty)
        }
        viewModel?.clearEffect()
    }

    /**
     * Changes the item in place and then rebinds its row, so pos must still point at the same
     * item.
     */
    private fun applyDownloadState(item: EffectItem, downLoadType: DownLoadType, pos: Int) {
        item.downLoadType = downLoadType
        adapter.notifyItemChanged(pos)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The same grid-mode check runs again in onViewCreated; both must agree or the layout
        // manager won't match the layout.
        return if (commonSingleService().isBeautyGridMode()) {
            inflater.inflate(R.layout.P, container, false)
        } else {
            inflater.inflate(R.layout.O, container, false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(logTag, "onViewCreated")
        val recyclerView = view.findViewById<ObservableScrollRecyclerView>(R.id.l2)
        recyclerView.setHasFixedSize(true)
        if (commonSingleService().isBeautyGridMode()) {
            // Grid mode lays the items out in 4 columns.
            recyclerView.layoutManager = BeautyGridLayoutManager(recyclerView.context, 4)
        } else  {
            recyclerView.layoutManager =
                LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        }
        recyclerView.adapter = adapter
        // Each emitted handler replaces the adapter's customHandler while the view is started.
        componentViewModel?.getStyleUpCustomHandlerFlow()?.also { handlerFlow ->
            (this@StyleUpEffectFragment).viewLifecycleScope().launchWhenStarted {
                handlerFlow.collect { handler ->
                    LogWrapper.info(logTag, "[observeCustomHandler] handler changed: $handler")
                    adapter.customHandler = handler
                }
            }
        }

        // Stores the scroll offset in the panel dialog cache; without a cache the restored offset
        // is 0.
        recyclerView.scrollRule = object : ObservableScrollRecyclerView.ScrollRule() {
            override fun getLastScroll(): Int {
                return componentViewModel?.getPanelDialogCache()?.getStyleUpScroll() ?: 0
            }

            override fun getRuleName(): String {
                return logTag
            }

            override fun saveLastOffset(lastOffset: Int) {
                LogWrapper.info(logTag, "saveLastScroll $lastOffset")
                componentViewModel?.getPanelDialogCache()?.setStyleUpScroll(lastOffset)
            }

            // A horizontal offset is restored only in strip mode, not in grid mode.
            override fun isRestoreScrollX(): Boolean {
                return !commonSingleService().isBeautyGridMode()
            }

        }

        // The header tile g2 is used only in strip mode; its title is blanked when
        // hiddenStyleUpTitle is 1.
        if (!commonSingleService().isBeautyGridMode()) {
            view.findViewById<FrameLayout>(R.id.g2)?.also { layoutView ->
                val channelConfig =
                    componentContext?.commonService?.commonDataService?.channelConfig
                if (channelConfig != null && channelConfig.hiddenStyleUpTitle == 1) {
                    view.findViewById<TextView>(R.id.i2).text = ""
                } else {
                    view.findViewById<TextView>(R.id.i2).text =
                        layoutView.context.getString(R.string.y1)
                }
                view.findViewById<RoundedImageView>(R.id.f2).setImageResource(R.drawable.g1)
                layoutView.setOnClickListener {
                    handleRootClick(it)
                }
            }
            val channelConfig =
                componentContext?.commonService?.commonDataService?.channelConfig
            channelConfig?.styleUpListGravity?.also {
                // 0 maps to top, 1 to center and 2 to bottom; any other value falls back to top,
                // and a null setting leaves the layout as it is.
                val gravity: Int = when (it) {
                    0 -> Gravity.TOP
                    1 -> Gravity.CENTER_VERTICAL
                    2 -> Gravity.BOTTOM
                    else -> Gravity.TOP
                }
                view.findViewById<LinearLayout>(R.id.n2)?.also { layout ->
                    layout.gravity = gravity
                }
            }
        }
        adapter.itemClick = itemClick@{ item, pos ->
            if (viewModel?.curStyleUpEffect?.value?.effectId != item.effect.id) {
                componentContext?.commonService?.setBeautyMode(ModifyType.Beauty)
            }
            // An invalid item clears the effect and selects the adapter entry with id 0.
            if (item.isInvalid) {
                viewModel?.clearEffect()
                adapter.selectEffect(0)
            } else {
                // If the effect may not be used, the click stops here, before the report and any
                // download state change.
                if (viewModel?.checkCanNotUseEffect() == true) {
                    return@itemClick
                }
                // filterType "1" is reported as "1"; every other value is reported as "2".
                val isFilter = item.effect.filterType == "1"
                componentViewModel?.beautyStatisticsReport?.reportStyleUpClick(item.effect.id, item.effect.name, if (isFilter) "1" else "2")
                // The previous state is kept so a failure can put it back; only UnDownLoad items
                // show DownLoading while the effect loads.
                val lastDownLoadType = item.downLoadType
                if (lastDownLoadType == DownLoadType.UnDownLoad) {
                    applyDownloadState(item, DownLoadType.DownLoading, pos)
                }
                (this@StyleUpEffectFragment).viewLifecycleScope().launchWhenCreated {
                    viewModel?.apply {
                        // applyEffect suspends; a null result runs neither branch, so the item
                        // keeps whatever state it had.
                        applyEffect(item.effect)?.also { effectResult ->
                            when (effectResult) {
                                is Result.Failure -> {
                                    // For example UnDownLoad goes to DownLoading and, on failure,
                                    // back to UnDownLoad.
                                    applyDownloadState(item, lastDownLoadType, pos)
                                    LogWrapper.info(
                                        logTag,
                                        effectResult.errorMessage ?: "应用风格妆出错~"
                                    )
                                }
                                else -> {
                                    // Any non-Failure result marks the item as downloaded.
                                    applyDownloadState(item, DownLoadType.IsDownLoaded, pos)
                                }
                            }
                        }
                    }
                }
            }
        }

        observeNotifyRefresh()

        viewModel?.serverEffectList?.also { listFlow ->
            (this@StyleUpEffectFragment).viewLifecycleScope().launchWhenStarted {
                listFlow.collect { effectList ->
                    collectJob?.cancel()

                    if (commonSingleService().isBeautyGridMode()) {
                        // In grid mode a null list still yields one item, the empty entry at index
                        // 0, so adapter positions are one ahead of serverEffectList indices.
                        val items = effectList?.map { item -> EffectItem(item) }?.toMutableList() ?: mutableListOf()
                        items.add(0, EffectItem(emptyServerEffect()))
                        adapter.items = items
                    } else {
                        // In strip mode a null list empties the adapter and returns before a new
                        // selection collector starts; the previous one is already cancelled.
                        if (effectList == null) {
                            adapter.items = mutableListOf()
                            return@collect
                        }
                        adapter.items = effectList.map { EffectItem(it) }.toMutableList()
                    }
                    // Runs after the items are set, so the restored offset applies to the new
                    // content.
                    recyclerView.setScrollObserverAndRestoreScroll()
                    collectJob = viewModel?.curStyleUpEffect?.let { effectFlow ->
                        (this@StyleUpEffectFragment).viewLifecycleScope().launchWhenStarted {
                            effectFlow.collect { effect ->
                                LogWrapper.debug(logTag, "[collect] apply effect=$effect")
                                effect?.let { styleUpEffect ->
                                    if (styleUpEffect.isStyleUpEffect()) {
                                        viewModel?.cacheEffect(styleUpEffect)
                                        adapter.selectEffect(styleUpEffect.effectId!!)
                                        setHighlighted(false)
                                        // Finds the effect's index in the server list and adds 1
                                        // in grid mode for the leading empty entry; for example
                                        // index 2 becomes position 3 in grid mode and stays 2 in
                                        // strip mode, while an id that is not found gives -1.
                                        val targetPosition: Int = viewModel?.serverEffectList?.value?.indexOfFirst { styleUpItem ->
                                            styleUpItem.id == styleUpEffect.effectId
                                        }?.let { index ->
                                            if (index >= 0 && commonSingleService().isBeautyGridMode()) index + 1 else index
                                        } ?: -1
                                        // Posting waits for the next layout pass so itemCount
                                        // reflects the new items; the view is looked up again
                                        // because it may be gone by then.
                                        this@StyleUpEffectFragment.view?.findViewById<ObservableScrollRecyclerView>(R.id.l2)?.post {
                                            val listView = this@StyleUpEffectFragment.view?.findViewById<ObservableScrollRecyclerView>(R.id.l2)
                                            val itemCount = listView?.adapter?.itemCount ?: 0
                                            // Out-of-range targets, including -1, are logged and
                                            // skipped instead of scrolled to.
                                            if (targetPosition in 0 until itemCount) {
                                                LogWrapper.info(logTag, "smoothScrollToPosition target=$targetPosition itemCount=$itemCount")
                                                listView?.smoothScrollToPosition(targetPosition)
                                            } else {
                                                LogWrapper.warn(logTag, "skip smoothScroll, invalid target=$targetPosition itemCount=$itemCount")
                                            }
                                        }
                                    } else {
                                        // Any other effect clears the list selection and
                                        // highlights the "none" tile.
                                        adapter.clearSelection()
                                        setHighlighted(true)
                                    }
                                } ?: run {
                                    // 无效果或列表视图已不存在时, 回到未选中状态
                                    adapter.clearSelection()
                                    // With no effect, grid mode selects the entry with id 0, while
                                    // strip mode highlights the header tile.
                                    if (commonSingleService().isBeautyGridMode()) {
                                        adapter.selectEffect(0)
                                    } else {
                                        setHighlighted(true)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

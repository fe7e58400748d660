/*
 * Shows one gesture group's effects as a horizontal list, keeps a header image in sync with the
 * current selection, and applies an effect when an item is tapped. The component context and
 * component view model come in through the constructor; when either is null the list view model
 * resolves to null and the effect-flow collection is skipped. Once resumed, the fragment fills the
 * adapter from the group's emoticons. It then collects the view model's effect flow to mark the
 * selected item, swap the header between the selected and plain thumbnails, and restore the scroll
 * offset cached per group bid. Taps move each item through download states around the suspend
 * apply call.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.component.gesture.R
import tv.athena.live.beauty.core.api.IImageLoadProvider
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonToastService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.business.effect.viewmodel.gesture.GestureEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.EffectUtils
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.imageLoadProvider

/**
 * @description: 美颜 - 手势选择
 */
class GestureEffectListFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: GestureComponentViewModel? = null
) : Fragment() {

    /**
     * Set by newInstance after construction; when null, thumbnails, list items, scroll caching and
     * click handling all do nothing.
     */
    var effectGroup: EffectGroup? = null
    /**
     * Passed into the list view model's constructor, so it must be set before the view model is
     * first read; newInstance sets it inside apply, before any lifecycle callback can touch the
     * lazy.
     */
    var gesturePos = 0

    companion object {
        private const val TAG = "GestureEffectListFragment"

        /**
         * 创建列表页面
         */
        fun newInstance(
            gesturePos: Int,
            effectGroup: EffectGroup,
            componentContext: BeautyComponentContext?,
            componentViewModel: GestureComponentViewModel?
        ): GestureEffectListFragment {
            // The group and position are assigned as properties, not constructor arguments, so
            // they are only present on instances built through this factory.
            return GestureEffectListFragment(componentContext, componentViewModel).apply {
                this.effectGroup = effectGroup
                this.gesturePos = gesturePos
            }
        }
    }

    /**
     * 列表数据Lazy，组件上下文缺失时为空
     */
    private val viewModelLazy: Lazy<GestureEffectListViewModel?> =
        if (componentContext != null && componentViewModel != null) {
            // Scopes the view model to this fragment's own store and builds it with a custom
            // factory, so it can receive the position, context and component view model.
            createViewModelLazy(
                GestureEffectListViewModel::class,
                { viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // The enclosing branch has already checked both values are non-null,
                            // so the assertions hold when the factory runs.
                            return GestureEffectListViewModel(gesturePos, componentContext!!, componentViewModel!!) as T
                        }
                    }
                }
            )
        } else {
            // Logs the fragment class name once, at construction time, when the view model cannot
            // be built.
            LogWrapper.info("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
            object : Lazy<GestureEffectListViewModel?> {
                override val value: GestureEffectListViewModel?
                    get() = null

                override fun isInitialized(): Boolean = true
            }
        }

    /**
     * 列表数据
     */
    private val viewModel by viewModelLazy

    /**
     * 列表适配器
     */
    private val adapterLazy = lazy {
        // Takes the adapter's context from the component view model's component, not from the
        // constructor's componentContext, so it is null whenever componentViewModel is null.
        GestureEffectListAdapter(componentViewModel?.component?.componentContext)
    }

    /**
     * 列表适配器
     */
    private val adapter by adapterLazy

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.f_beauty_effect_list_gesture_layout, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recycler = requireView().findViewById<ObservableScrollRecyclerView>(R.id.beauty_effect_list_gesture_recycler)
        recycler.apply {
            setHasFixedSize(true)
            // Horizontal, non-reversed list; the fixed-size hint above assumes item changes never
            // resize the recycler itself.
            val linearLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            layoutManager = linearLayoutManager
            adapter = this@GestureEffectListFragment.adapter
        }

        requireView().findViewById<ObservableScrollRecyclerView>(R.id.beauty_effect_list_gesture_recycler).apply {
            // Scroll offsets are cached per group bid in the panel dialog cache, so each gesture
            // group reopens at its own scroll position.
            scrollRule = object : ObservableScrollRecyclerView.ScrollRule() {
                override fun getRuleName(): String {
                    return "GestureEffectListFragment"
                }

                override fun isRestoreScrollX(): Boolean {
                    return true
                }

                // Groups with a null bid never store an offset.
                override fun saveLastOffset(lastOffset: Int) {
                    effectGroup?.let {
                        val bid = it.bid
                        if (bid != null) {
                            componentViewModel?.gesturePanelDialogCache?.putBidHeight(bid, lastOffset)
                        }
                    }
                }

                // Returns 0 when the group, its bid, the view model or the cache is missing, or
                // when nothing was cached for the bid.
                override fun getLastScroll(): Int {
                    effectGroup?.let {
                        val bid = it.bid
                        if (bid != null) {
                            return componentViewModel?.gesturePanelDialogCache?.getHeightForBid(bid)
                                ?: 0
                        }
                    }
                    return 0
                }
            }
        }


        // Loads the selected thumbnail into the temporary header image as soon as the view
        // lifecycle is created, before the resumed block below runs.
        viewLifecycleScope().launchWhenCreated {
            ImageView(context).apply {
                effectGroup?.apply {
                    val imageLoadProvider = resolveImageLoadProvider()
                    imageLoadProvider?.load(this.selectedThumb, requireView().findViewById(R.id.ent_effect_gesture_start_iv_temp))
                    LogWrapper.error(TAG, "[GestureEffectListFragment] [onViewCreated] load success selectedThumb = ${this.selectedThumb}")
                }
            }
        }

        // On resume: show the unselected thumbnail, then rebuild the adapter items by wrapping
        // each emoticon in an EffectItem.
        viewLifecycleScope().launchWhenResumed {
            effectGroup?.apply {
                val imageLoadProvider = resolveImageLoadProvider()
                imageLoadProvider?.load(this.thumb, requireView().findViewById(R.id.ent_effect_gesture_start_iv))
                adapter.effectItems = emoticonsList.map { EffectItem(it) }
                // The nested launch collects the flow for as long as the view lifecycle stays
                // resumed; each emission re-applies selection and header state.
                viewModel?.effectFlow?.let { effectFlow ->
                    viewLifecycleScope().launchWhenResumed {
                        effectFlow.collect { serverEffect ->
                            LogWrapper.debug(TAG, "[collect] apply gesture effect=$serverEffect")
                            // 未能加载选中图时同样按未选中处理
                            serverEffect?.let {
                                // A non-null emission marks the matching item by its effect id and
                                // shows the selected thumbnail.
                                adapter.selectEffect(it.effectIdValue)

                                resolveImageLoadProvider()?.load(selectedThumb, requireView().findViewById(R.id.ent_effect_gesture_start_iv))
                            } ?: run {
                                // A null emission clears the selection and falls back to the plain
                                // thumbnail.
                                adapter.clearSelection()

                                resolveImageLoadProvider()?.load(thumb, requireView().findViewById(R.id.ent_effect_gesture_start_iv))
                            }
                            // Re-applies the scroll rule after every selection change, restoring
                            // the offset cached for this bid.
                            requireView().findViewById<ObservableScrollRecyclerView>(R.id.beauty_effect_list_gesture_recycler).apply {
                                setScrollObserverAndRestoreScroll()
                            }
                        }
                    }
                }
            }
        }


        adapter.setItemClickListener(itemClickListener@{ effectItem, pos ->
            LogWrapper.error(TAG, "[setOnItemClick] gestureId=$gesturePos ")

            // Treated as landscape only when the flow value is exactly true; a missing service or
            // a null value counts as portrait.
            val isLandscape = resolveLiveStatusService()?.isLandscapeFlow?.value == true


            // In landscape, effects that do not support it show a toast and the click ends here,
            // before any report or state change.
            if (isLandscape && !EffectUtils.isSupportLandscape(resolveEffectDataApi(), effectItem.effect.id)) {
                commonToastService().showToast(getString(R.string.bui_effect_unsupported_land))
                return@itemClickListener
            }


            // Without a group the click is ignored, because the apply call needs the group's
            // gesture description.
            effectGroup?.let {
                componentViewModel?.statisticsReport?.reportEffectClick(effectItem.effect.id, effectItem.effect.name)
                componentContext?.commonService?.setBeautyMode(ModifyType.GESTURE)
                // The previous state is kept so a failed apply can roll back; only items not yet
                // downloaded are shown as downloading.
                val oldDownLoadType = effectItem.downLoadType
                if (oldDownLoadType == DownLoadType.UnDownLoad) {
                    refreshItem(effectItem, DownLoadType.DownLoading, pos)
                }
                viewLifecycleScope().launchWhenResumed {
                    // Any result other than Failure marks the item downloaded; with no view model
                    // the result is null and the item is still marked downloaded.
                    val result = viewModel?.applyEffect(effectItem.effect, it.gestureDesc)
                    if (result is Result.Failure) {
                        refreshItem(effectItem, oldDownLoadType, pos)
                        LogWrapper.error(TAG, result.errorMessage ?: "应用手势出错~")
                    } else {
                        refreshItem(effectItem, DownLoadType.IsDownLoaded, pos)
                    }
                }
            }
        })
    }

    /**
     * 服务接口解析
     */

    private fun resolveEffectDataApi(): ICoreEffectDataApi? {
        // Each resolver walks the component view model's chain and returns null if any link is
        // missing.
        return componentViewModel?.component?.componentContext?.coreEffectDataApi
    }

    private fun resolveImageLoadProvider(): IImageLoadProvider? {
        return componentViewModel?.component?.componentContext?.commonService?.imageLoadProvider
    }

    private fun resolveLiveStatusService(): ILiveStatusService? {
        return componentViewModel?.component?.componentContext?.commonService?.liveStatusService
    }

    /**
     * 刷新单个item
     */
    private fun refreshItem(itemData: EffectItem, type: DownLoadType, position: Int) {
        // Mutates the shared item in place, then redraws only that row; the position must match
        // the item's index in the adapter.
        itemData.downLoadType = type
        adapter.notifyItemChanged(position)
    }
}

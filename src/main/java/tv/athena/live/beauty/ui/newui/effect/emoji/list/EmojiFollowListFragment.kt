/*
 * Shows a grid of followed emoji effects, lets the user tap one to download and apply it, and
 * highlights whichever emoji is currently applied. The list comes from the view model's
 * followEffects flow, collected while the view lifecycle is resumed. Each emission rebuilds the
 * adapter items, restarts the highlight collector and restores the saved scroll position. Clicks
 * go through the emoji repository held in the component view model's state flow, and the item's
 * download state is set before and after the suspending apply call. Scroll offsets are stored per
 * group bid in the component view model's panel dialog cache.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.business.effect.kind.EmojiEffectRepository
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.list.EmojiEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * 关注
 */
class EmojiFollowListFragment constructor(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: EffectComponentViewModel? = null
) : Fragment() {

    companion object {
        private const val TAG = "EmojiFollowListFragment"
        /**
         * Builds the fragment and attaches the group afterwards; only a group with id 0 and bid
         * "emoji_follow" has its name overwritten with a string resource, and that change is made
         * on the caller's own object. Other groups and null pass through unchanged.
         */
        fun create(
            effectGroup: EffectGroup?,
            componentContext: BeautyComponentContext?,
            componentViewModel: EffectComponentViewModel?
        ): EmojiFollowListFragment {
            val fragment = EmojiFollowListFragment(componentContext, componentViewModel)
            if (effectGroup != null && effectGroup.id == 0 && effectGroup.bid == "emoji_follow") {
                effectGroup.name = getSafeContextWrapper().getString(R.string.string_E)
            }
            fragment.effectGroup = effectGroup
            return fragment
        }
    }

    /**
     * Holds the running highlight collector so collectCurEmojiSelected can cancel it before
     * starting another; without this, every list emission would add one more collector.
     */
    private var collectJob: Job? = null

    /**
     * Assigned by create after construction; click handling returns early when it is null, and the
     * scroll rule falls back to 0 or skips saving.
     */
    var effectGroup: EffectGroup? = null

    // Without a context and a component view model there is no view model; the lazy then yields null
    private val viewModel: EmojiEffectListViewModel? by if (componentContext != null && componentViewModel != null) {
        createViewModelLazy(
            EmojiEffectListViewModel::class,
            { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // The non-null assertions rely on this factory being built only in the
                        // branch where both constructor values were checked non-null.
                        return EmojiEffectListViewModel(componentContext!!, componentViewModel!!) as T
                    }
                }
            }
        )
    } else {
        LogWrapper.warn("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
        // Reporting itself as initialized means reading the delegate never attempts creation;
        // every read yields null, so callers reach viewModel only through ?.
        object : Lazy<EmojiEffectListViewModel?> {
            override val value: EmojiEffectListViewModel?
                get() = null

            override fun isInitialized(): Boolean = true
        }
    }

    /**
     * Reads the flow's current value on each call instead of caching it, so a repository published
     * later is picked up; null when the component view model or its value is absent.
     */
    private fun resolveRepository(): EmojiEffectRepository? {
        return componentViewModel?.emojiRepositoryStateFlow?.value
    }

    private fun isMoodEffect(group: EffectGroup): Boolean {
        return group.bid == "moodeffect"
    }

    private fun isMakeup(group: EffectGroup): Boolean {
        return group.bid == "makeup"
    }

    private val adapter = EmojiEffectListAdapter(componentContext = componentContext)

    /**
     * Mutates the item in place and notifies only its position, so one cell is redrawn; pos must
     * be the position the item was clicked at.
     */
    private fun updateItemState(item: EffectItem, downType: DownLoadType, pos: Int) {
        item.downLoadType = downType
        adapter.notifyItemChanged(pos)
    }

    /**
     * 当前加载中的贴纸效果id
     */
    private var curLoadingEffectId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_E, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = requireView().findViewById<ObservableScrollRecyclerView>(R.id.id_O1)
        rv.setHasFixedSize(true)
        // Tablets get 4 columns, other devices 5.
        rv.layoutManager = if (commonSingleService().isTablet()) GridLayoutManager(rv.context, 4) else GridLayoutManager(
            rv.context,
            5
        )
        rv.adapter = adapter
        rv.setScrollRule(object : ObservableScrollRecyclerView.ScrollRule() {
            override fun getRuleName(): String {
                return TAG
            }

            // Falls back to 0 when the group, its bid, the component view model, its cache or the
            // stored height is missing.
            override fun getLastScroll(): Int {
                return effectGroup?.bid?.let { bid ->
                    componentViewModel?.panelDialogCache?.getEmojiScrollHeight(
                        bid
                    )
                } ?: 0
            }

            override fun saveLastOffset(lastOffset: Int) {
                effectGroup?.bid?.let { bid ->
                    componentViewModel?.panelDialogCache?.setEmojiScrollHeight(
                        bid,
                        lastOffset
                    )
                }
            }

            override fun isRestoreScrollX() = false
        })

        adapter.setItemClick { item, pos ->
            LogWrapper.info(TAG, "[setOnItemClick] group: bid=${effectGroup?.bid} name =${effectGroup?.name}")
            // Both checks run synchronously at tap time: with no repository, or an effect the
            // repository refuses, nothing is reported and no state changes.
            val repository = resolveRepository() ?: return@setItemClick
            if (!repository.canApplyEffect(item.effect))
                return@setItemClick
            componentViewModel?.statisticsReport?.reportEffectClick(item.effect.id, item.effect.name)
            // The work waits until the view lifecycle is resumed, and the group is read then, not
            // at tap time.
            viewLifecycleScope.launchWhenResumed {
                val group = effectGroup ?: return@launchWhenResumed
                // Ignores a second tap on the same effect while its apply is suspended. Example:
                // tap effect 7, tap 7 again during loading, and the second is dropped; tapping 9
                // instead proceeds and overwrites the id with 9.
                if (curLoadingEffectId == item.effect.id) {
                    LogWrapper.error(TAG, "[setOnItemClick] repeat effect ignore: mCurLoadingtEffectId=$curLoadingEffectId item =$item")
                    return@launchWhenResumed
                }
                curLoadingEffectId = item.effect.id
                // The previous state is kept so a failure can restore it; only UnDownLoad items
                // switch to DownLoading, and other items keep their state while applying.
                val lastDownType = item.downLoadType
                if (item.downLoadType == DownLoadType.UnDownLoad) {
                    updateItemState(item, DownLoadType.DownLoading, pos)
                }
                val result = resolveRepository()?.applyEffect(group, item.effect)
                curLoadingEffectId = null
                LogWrapper.error(
                    TAG,
                    "[setOnItemClick] effect.id:${item.effect.id} result:$result mCurLoadingtEffectId:$curLoadingEffectId"
                )
                // A null result, when no repository is found at this point, is not a Failure and
                // so takes the IsDownLoaded branch.
                if (result is Result.Failure) {
                    updateItemState(item, lastDownType, pos)
                    LogWrapper.error(TAG, result.errorMessage ?: "\u5e94\u7528\u7279\u6548\u51fa\u9519~")
                } else {
                    updateItemState(item, DownLoadType.IsDownLoaded, pos)
                }
            }
        }

        // With no view model, the grid is never filled.
        viewModel?.followEffects?.let {
            viewLifecycleScope.launchWhenResumed {
                it.collect { effectList ->
                    LogWrapper.error(TAG, "[collectWhenResumed] followEffects size=${effectList?.size}  ")
                    if (effectList != null) {
                        // Each emission wraps every effect in a new EffectItem, replacing all
                        // previous items; the highlight collector is then restarted so the current
                        // emoji is marked in the new list.
                        adapter.setItems(effectList.toList().map { effect -> EffectItem(effect) }.toMutableList())
                        collectCurEmojiSelected()
                    } else {
                        // A null emission empties the grid without restarting the highlight
                        // collector.
                        adapter.setItems(mutableListOf())
                    }
                    // Runs for both branches, so the scroll position is restored after every
                    // emission.
                    val recyclerView = requireView().findViewById<ObservableScrollRecyclerView>(R.id.id_O1)
                    recyclerView.setScrollObserverAndRestoreScroll()
                }
            }
        }
    }

    private fun collectCurEmojiSelected() {
        collectJob?.cancel()
        collectJob = viewLifecycleScope.launchWhenResumed {
            val emojiStateFlow = viewModel?.curEmojiEffect ?: return@launchWhenResumed
            emojiStateFlow.collect {
                // Stops handling a value once this job has been cancelled by a newer call.
                ensureActive()
                LogWrapper.info(TAG, "[collect] apply emoji effect=$it")
                if (it != null) {
                    adapter.highlightEffect(it.effectIdValue)
                } else {
                    // With no current emoji, 0 is passed in place of an id.
                    adapter.highlightEffect(0)
                }
            }
        }
    }
}

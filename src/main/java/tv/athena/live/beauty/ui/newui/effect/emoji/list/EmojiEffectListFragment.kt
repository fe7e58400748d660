/*
 * Shows one emoji effect group as a grid, lets the user apply an effect from it, and keeps the
 * highlight and scroll position in step with the effect component. The host supplies the group
 * through createFragment, and the optional context and component view model feed a list view model
 * that may be null. Clicks go to the emoji repository, which is read fresh from the component's
 * state flow on each use, and the item's download state is updated around the apply call.
 * Coroutines started when the view is resumed fill the adapter, restore the saved scroll offset
 * and collect the current effect to move the highlight. A one-time jump to the applied item is
 * driven by a repository flag, which whichever of two flows reaches it first clears.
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
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import app.log.LogHelper
import tv.athena.live.beauty.bean.ModifyType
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
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * 表情 合集
 */
class EmojiEffectListFragment(
    private val beautyComponentContext: BeautyComponentContext? = null,
    private val componentViewModel: EffectComponentViewModel? = null
) : Fragment() {
    companion object {
        private const val TAG = "EmojiEffectListFragment"

        /**
         * Builds the fragment and attaches the group. This changes the caller's EffectGroup
         * object: a group with id 0 and bid "emoji_follow" gets its name replaced by a string
         * resource before it is stored.
         */
        fun createFragment(
            effectGroup: EffectGroup?,
            beautyComponentContext: BeautyComponentContext?,
            componentViewModel: EffectComponentViewModel?
        ): EmojiEffectListFragment {
            return EmojiEffectListFragment(beautyComponentContext, componentViewModel).apply {

                if (effectGroup?.id == 0 && effectGroup.bid == "emoji_follow") {
                    effectGroup.name = safeContextWrapper.getString(R.string.string_E)
                }
                this.effectGroup = effectGroup
            }
        }
    }

    var effectGroup: EffectGroup? = null

    /**
     * No backing field, so each access reads the flow's value at that moment. A repository swapped
     * in the component is picked up on the next click or collect, and a null flow value makes
     * every repository call below a no-op.
     */
    private val emojiEffectRepository: EmojiEffectRepository?
        get() {
            return componentViewModel?.emojiRepositoryStateFlow?.value
        }

    // 缺少上下文或组件 ViewModel 时不创建 ViewModel，取值为 null
    private val viewModel: EmojiEffectListViewModel? by
        if (beautyComponentContext != null && componentViewModel != null) {
            createViewModelLazy(
                EmojiEffectListViewModel::class,
                { viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            @Suppress("UNCHECKED_CAST")
                            return EmojiEffectListViewModel(
                                beautyComponentContext!!,
                                componentViewModel!!
                            ) as T
                        }
                    }
                }
            )
        } else {
            // The delegate expression runs while the fragment is constructed, so this warning is
            // logged once per instance. After that, every read of viewModel yields null and the
            // collectors below skip their work.
            LogWrapper.warn(
                "CommonExt",
                "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
            )
            object : Lazy<EmojiEffectListViewModel?> {
                override val value: EmojiEffectListViewModel?
                    get() = null

                // Reports itself as already initialized because there is nothing to compute.
                override fun isInitialized(): Boolean = true
            }
        }

    private val adapter = EmojiEffectListAdapter(beautyComponentContext)

    private var layoutManager: GridLayoutManager? = null
    /**
     * Id of the effect whose click coroutine is still running; it lets a repeated click on the
     * same effect be dropped.
     */
    private var curLoadingEffectId: Int? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_E, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Dense grid uses 4 columns, otherwise 5. scrollToPositionInternal later reuses this
        // manager.
        this.layoutManager = if (commonSingleService().isDenseGrid()) {
            GridLayoutManager(context, 4)
        } else {
            GridLayoutManager(context, 5)
        }
        requireView().findViewById<ObservableScrollRecyclerView>(R.id.id_O1)
            .apply {
                setHasFixedSize(true)
                layoutManager = this@EmojiEffectListFragment.layoutManager
                adapter = this@EmojiEffectListFragment.adapter
            }
        requireView().findViewById<ObservableScrollRecyclerView>(R.id.id_O1).scrollRule =
            object : ObservableScrollRecyclerView.ScrollRule() {

                override fun getRuleName() = "EmojiEffectListFragment"

                // Saved offsets are keyed by the group's bid in the panel dialog cache. A group
                // without a bid restores 0 and saves nothing.
                override fun getLastScroll(): Int {
                    var lastOffset: Int = 0
                    effectGroup?.bid?.let { tabKey ->
                        lastOffset =
                            componentViewModel?.panelDialogCache?.getEmojiScrollHeight(tabKey) ?: 0
                    }
                    return lastOffset
                }

                override fun isRestoreScrollX() = false

                override fun saveLastOffset(lastOffset: Int) {
                    effectGroup?.bid?.let { tabKey ->
                        componentViewModel?.panelDialogCache?.setEmojiScrollHeight(
                            tabKey,
                            lastOffset
                        )
                    }
                }
            }

        adapter.setItemClick { item, pos ->
            LogWrapper.error(
                TAG,
                "[setOnItemClick] group: bid=${effectGroup?.bid}, group.name=${effectGroup?.name}, effect:${item.effect}"
            )
            // A null repository gives null here, so the click is ignored just as when the effect
            // is refused.
            val canApplyEffect = emojiEffectRepository?.canApplyEffect(item.effect)
            if (canApplyEffect != true) {
                return@setItemClick
            }
            componentViewModel?.statisticsReport?.reportEffectClick(
                item.effect.id,
                item.effect.name
            )
            viewLifecycleScope.launchWhenResumed {
                val groupInfo = effectGroup ?: return@launchWhenResumed
                if (curLoadingEffectId == item.effect.id) {
                    LogWrapper.error(
                        TAG,
                        "[setOnItemClick] repeat effect ignore: mCurLoadingtEffectId=$curLoadingEffectId item =$item"
                    )
                    return@launchWhenResumed
                }
                curLoadingEffectId = item.effect.id

                val originDownloadType = item.downLoadType
                // Only not-yet-downloaded items show the loading state. originDownloadType is kept
                // so that a failure can put the item back as it was.
                if (originDownloadType == DownLoadType.UnDownLoad) {
                    updateItemDownloadType(item, DownLoadType.DownLoading, pos)
                }

                val result = emojiEffectRepository?.applyEffect(
                    groupInfo,
                    item.effect,
                )

                // Sets emoji beauty mode whatever the apply result was.
                beautyComponentContext?.commonService?.setBeautyMode(ModifyType.EMOJI);

                curLoadingEffectId = null

                LogWrapper.error(
                    TAG,
                    "[setOnItemClick] effect.id:${item.effect.id} result:$result mCurLoadingtEffectId:$curLoadingEffectId"
                )
                // Any result that is not Result.Failure, including null when no repository exists,
                // marks the item as downloaded.
                if (result is Result.Failure) {
                    updateItemDownloadType(item, originDownloadType, pos)
                    val msg = result.errorMessage ?: "应用特效出错~"
                    LogWrapper.error(TAG, msg)
                } else {
                    updateItemDownloadType(item, DownLoadType.IsDownLoaded, pos)
                }
            }
        }

        viewLifecycleScope.launchWhenResumed {
            // Items are set before the scroll is restored so that the saved offset has content to
            // scroll into. A group without emoticons leaves the adapter as it is.
            effectGroup?.emoticonsList?.map { effect ->
                EffectItem(effect)
            }?.let { effList ->
                adapter.setItems(effList.toMutableList())
            }
            requireView().findViewById<ObservableScrollRecyclerView>(R.id.id_O1)
                .setScrollObserverAndRestoreScroll()

            // Collection starts only after the list is filled, so highlighting and positioning
            // find the items.
            viewLifecycleScope.launchWhenResumed {
                viewModel?.curEmojiEffect?.collect {
                    LogWrapper.error(
                        TAG,
                        "curEmojiEffect:${viewModel?.curEmojiEffect?.value}"
                    )
                    LogWrapper.debug(TAG, "[collect] apply emoji effect=$it")
                    if (it != null) {
                        // Highlights by id. A null current effect highlights id 0 instead.
                        adapter.highlightEffect(it.effectIdValue)
                        // 初始化定位
                        if (emojiEffectRepository?.isInitEffectItemHeightValue() == true) {
                            initItemPosHeight(it.effectIdValue)
                            emojiEffectRepository?.setInitEffectItemHeight(false)
                        }
                    } else {
                        adapter.highlightEffect(0)
                    }
                }
            }
        }

        viewLifecycleScope.launchWhenResumed {
            componentViewModel?.emojiViewPageUpdateInfoFlow?.collect { info ->
                val effectId = viewModel?.curEmojiEffect?.value
                LogWrapper.error(
                    TAG,
                    "emojiViewPageUpdateInfo info:$info curEmojiEffect:$effectId"
                )
                // Reacts only to page updates for this fragment's own group. It does the same
                // one-time jump as the collector above, and whichever runs first consumes the
                // flag.
                if (info?.groupBid != null && info.groupBid == effectGroup?.bid) {
                    // 初始化定位 在列表展示后
                    if (effectId != null && emojiEffectRepository?.isInitEffectItemHeightValue() == true) {
                        initItemPosHeight(effectId.effectIdValue)
                        emojiEffectRepository?.setInitEffectItemHeight(false)
                    }
                }
            }
        }
    }

    private fun initItemPosHeight(effectId: Int) {
        LogHelper.logIntValue(effectId, "initItemPosHeight effectId:", TAG)
        // Uses the last matching item if an id occurs more than once. pos is null when the adapter
        // has no item list, and -1 when no item matches; both cases skip the jump.
        val pos = adapter.getItems()?.indexOfLast { it.effect.id == effectId }
        if (pos != null && pos != -1) {
            LogWrapper.error(TAG, "initItemPosHeight effectId:$effectId pos:$pos")
            val recyclerView = view?.findViewById<ObservableScrollRecyclerView>(R.id.id_O1)
            // Waits one second on the view's handler before scrolling. The recycler view is looked
            // up by id each time, so a missing view skips the post.
            recyclerView?.postDelayed({ scrollToPositionInternal(pos) }, 1000L)
        }
    }

    private fun scrollToPositionInternal(position: Int) {
        // The delayed call may arrive after the fragment has left its activity or the view scope
        // has ended. In that case it does nothing.
        if (activity == null || !viewLifecycleScope.isActive) {
            return
        }
        viewLifecycleScope.launch {
            // Offset 0 puts the item at the top edge of the grid.
            layoutManager?.scrollToPositionWithOffset(position, 0)
        }
    }

    private fun updateItemDownloadType(
        item: EffectItem,
        type: DownLoadType,
        pos: Int,
    ) {
        // Changes the item in place and redraws the position captured at click time. The adapter
        // reads the new state from the same object.
        item.downLoadType = type
        adapter.notifyItemChanged(pos)
    }

}

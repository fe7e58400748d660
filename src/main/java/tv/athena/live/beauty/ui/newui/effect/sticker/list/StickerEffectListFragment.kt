/*
 * Shows one sticker group as a grid, lets the user apply a sticker by tapping it, and highlights
 * those of the group's stickers that are currently rendered. The group and the component view
 * model come in through the constructor, and the sticker view model is built from the component
 * view model. The panel dialog cache keeps a scroll offset per group bid, so the list reopens
 * where it was left. Items load once the view is resumed, each tap updates that item's download
 * state in place, and a combined flow of image and text stickers drives the selection.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker.list

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.combine
import com.yy.dorlania.R
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.component.sticker.panel.StickerPanelDialogCache
import tv.athena.live.beauty.component.sticker.statistics.StickerStatisticsReport
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.commonService
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.data.DownLoadType
import tv.athena.live.beauty.ui.business.effect.data.EffectItem
import tv.athena.live.beauty.ui.business.effect.data.StickerEffect
import tv.athena.live.beauty.ui.business.effect.kind.StickerRenderRepository
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.list.StickerEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

class StickerEffectListFragment(
    private val effectGroup: EffectGroup? = null,
    private val componentViewModel: StickerComponentViewModel? = null
) : Fragment() {

    // Without a component view model no sticker view model can be created, so the lazy yields null
    private val viewModelLazy: Lazy<StickerEffectViewModel?> = if (componentViewModel != null) {
        createViewModelLazy(
            StickerEffectViewModel::class,
            { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // The factory ignores modelClass and builds a StickerEffectViewModel
                        // around the component view model, which is non-null because this branch
                        // is only taken when it is not null.
                        return StickerEffectViewModel(componentViewModel!!) as T
                    }
                }
            }
        )
    } else {
        LogWrapper.warn(
            "CommonExt",
            "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
        )
        // isInitialized returns true, so the delegate acts like a lazy that is already resolved to
        // null.
        object : Lazy<StickerEffectViewModel?> {
            override val value: StickerEffectViewModel?
                get() = null

            override fun isInitialized(): Boolean = true
        }
    }

    /**
     * The adapter is created with the fragment, so it gets the component context available at that
     * moment, or null.
     */
    private val adapter =
        StickerEffectListAdapter(componentViewModel?.getComponent()?.getComponentContext())

    private val obtainEffectViewModel: StickerEffectViewModel? by viewModelLazy

    private fun getPanelDialogCache(): StickerPanelDialogCache? {
        return componentViewModel?.panelDialogCache
    }

    private fun getStatisticsReport(): StickerStatisticsReport? {
        return componentViewModel?.getStatisticsReport()
    }

    /**
     * A null group, or a group without a bid, is not treated as a text group, so its taps apply
     * the sticker as an image sticker.
     */
    private fun isNotTextSticker(): Boolean = effectGroup?.bid != "textsticker"

    private fun containsEffect(effect: StickerEffect): Boolean {
        // Stickers are matched by id against the group's emoticon list. With a null group or list
        // nothing matches, so no rendered sticker is marked here.
        return effectGroup?.emoticonsList?.any { it.id == effect.effectId } == true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sticker_effect_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ObservableScrollRecyclerView>(R.id.sticker_effect_list).apply {
            setHasFixedSize(true)
            // Compact layouts use four columns and others use five.
            layoutManager = if (commonService().isCompactLayout()) {
                GridLayoutManager(context, 4)
            } else {
                GridLayoutManager(context, 5)
            }
            adapter = this@StickerEffectListFragment.adapter
        }
        requireView().findViewById<ObservableScrollRecyclerView>(R.id.sticker_effect_list).setScrollRule(
            object : ObservableScrollRecyclerView.ScrollRule() {

                override fun getRuleName(): String {
                    return TAG
                }

                override fun isRestoreScrollX(): Boolean {
                    return false
                }

                // Offsets are keyed by group bid. Without a bid or a cache, the list starts at
                // offset 0 and saving does nothing.
                override fun getLastScroll(): Int {
                    return effectGroup?.bid?.let {
                        getPanelDialogCache()?.getStickScrollHeight(it)
                    } ?: 0
                }

                override fun saveLastOffset(lastOffset: Int) {
                    effectGroup?.bid?.let {
                        getPanelDialogCache()?.setStickScrollHeight(it, lastOffset)
                    }
                }
            }
        )
        viewLifecycleScope.launchWhenResumed {
            // Each emoticon gets this group's bid before it is wrapped, so the item knows its
            // group in later steps.
            effectGroup?.emoticonsList?.map { it.groupBid = effectGroup.bid; EffectItem(it) }?.toMutableList()
                ?.let(adapter::setItems)
            // The scroll is restored after the items are set, so the saved offset has content to
            // scroll into.
            requireView().findViewById<ObservableScrollRecyclerView>(R.id.sticker_effect_list)
                .setScrollObserverAndRestoreScroll()
        }
        adapter.setItemClickListener { item, pos ->
            onItemClick(item, pos)
        }

        // Without a sticker view model, taps stay wired but the list never shows a selection.
        val viewModel = obtainEffectViewModel ?: run {
            LogWrapper.error(TAG, "mViewModel null")
            return
        }

        // Mark the stickers of this group that are currently rendered
        viewLifecycleScope.launchWhenResumed {
            // combine emits once both flows have a value and again on each change. For example,
            // with image stickers A and B and text sticker C, where only B and C belong to this
            // group, the list is [B, C].
            viewModel.curImageStickerList.combine(viewModel.curTextStickerList) { imageStickers, textStickers ->
                val list = ArrayList<StickerEffect>()
                imageStickers?.forEach {
                    if (containsEffect(it)) list.add(it)
                }
                textStickers?.forEach {
                    if (containsEffect(it)) list.add(it)
                }
                list
            }.collect {
                LogWrapper.info(TAG, "[collect] curStickerGroup=${effectGroup?.bid}, renderSticker=$it")
                // An empty match clears the previous highlight instead of leaving a stale one.
                if (it.isNotEmpty()) {
                    adapter.updateSelection(it)
                } else {
                    adapter.clearSelection()
                }
            }
        }
    }

    /**
     * The click is reported before the sticker is applied, whatever the outcome.
     */
    private fun onItemClick(item: EffectItem, pos: Int) {

        getStatisticsReport()?.reportEffectClick(item.effect.id, item.effect.name)

        // The state before the tap is kept so a failed apply can restore it. Only an undownloaded
        // item shows the downloading state in the meantime.
        val origin = item.downLoadType
        if (origin == DownLoadType.UnDownLoad) {
            applyItemState(item, DownLoadType.DownLoading, pos)
        }

        viewLifecycleScope.launchWhenResumed {
            // The group tells an image sticker from a text one.
            val result = obtainEffectViewModel?.applyEffect(item.effect, isNotTextSticker())

            // A null result, which comes from a missing view model, is not a Failure, so it goes
            // to the downloaded branch.
            if (result is Result.Failure) {
                applyItemState(item, origin, pos)
                LogWrapper.info(TAG, result.errorMessage ?: "应用贴纸出错~")
                // The sticker exceeds the size limit
                if (result.errorCode == StickerRenderRepository.ERROR_CODE_LIMIT) {
                    // The toast is shown only for the size-limit code. Other failures are only
                    // logged.
                    getToastService().showGravityToast(
                        getString(R.string.bui_sticker_size_limit_tip),
                        Gravity.CENTER,
                        0,
                        0,
                        Toast.LENGTH_SHORT
                    )
                }
            } else {
                applyItemState(item, DownLoadType.IsDownLoaded, pos)
            }
        }
    }

    /**
     * Sets the state and redraws only that row. pos must still match the item's position in the
     * adapter when the apply finishes.
     */
    private fun applyItemState(item: EffectItem, type: DownLoadType, pos: Int) {
        item.downLoadType = type
        adapter.notifyItemChanged(pos)
    }

    companion object {
        private const val TAG = "StickerEffectListFragment"
    }
}

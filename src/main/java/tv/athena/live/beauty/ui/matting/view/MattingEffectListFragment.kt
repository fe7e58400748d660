/*
 * Shows one catalogue group's matting backgrounds in a grid and applies the tapped one through the
 * matting repository. items() builds the page's list, and onViewCreated collects it into the
 * adapter. A second collector follows the view model's current background, so the mark moves when
 * that background changes. Subclasses change only items(), as the follow page does. Without the
 * component view model nothing is applied, and without either component object the view model is
 * null, so id 0 is marked.
 */
package tv.athena.live.beauty.ui.matting.view

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.yy.dorlania.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.bridge.getDeviceService
import tv.athena.live.beauty.ui.matting.model.MattingItem
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectListViewModel
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.describeEffect
import tv.athena.live.beauty.utils.isMattingBgVideoRes

/**
 * A page of the matting panel: the backgrounds of one catalogue group in a grid. Tapping one applies it; the
 * current background is marked.
 */
open class MattingEffectListFragment(
    protected val beautyComponentContext: BeautyComponentContext? = null,
    protected val beautyComponentViewModel: MattingComponentViewModel? = null,
) : Fragment() {

    companion object {
        private const val TAG = "MattingEffectListFragment"

        /**
         * The group is set on the new instance's field, not in its arguments, so a fragment the
         * framework recreates has no group and shows an empty grid.
         */
        fun newInstance(
            group: EffectGroup?,
            beautyComponentContext: BeautyComponentContext?,
            beautyComponentViewModel: MattingComponentViewModel?,
        ): MattingEffectListFragment =
            MattingEffectListFragment(beautyComponentContext, beautyComponentViewModel).apply { effectGroup = group }
    }

    var effectGroup: EffectGroup? = null

    /**
     * The view model is built only when both component objects are present, and it lives in this
     * fragment's own store, so each page has its own instance; otherwise the delegate yields null
     * and each use below is skipped.
     */
    protected val viewModel: MattingEffectListViewModel? by
    if (beautyComponentContext != null && beautyComponentViewModel != null) {
        createViewModelLazy(MattingEffectListViewModel::class, { viewModelStore }, factoryProducer = {
            object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    MattingEffectListViewModel(beautyComponentContext, beautyComponentViewModel) as T
            }
        })
    } else {
        lazyOf<MattingEffectListViewModel?>(null)
    }

    private val adapter = MattingEffectListAdapter(beautyComponentContext)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.matting_effect_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.matting_effect_list).apply {
            layoutManager = GridLayoutManager(context, if (getDeviceService().isPad()) 4 else 5)
            adapter = this@MattingEffectListFragment.adapter
        }
        // The position is ignored, and a tap applies the item even when it is already the current
        // background.
        adapter.setItemClick { item, _ -> applyItem(item) }
        // Each emitted list replaces the adapter's items, so the mark is set again from the
        // current background, with id 0 when there is none or no view model.
        viewLifecycleScope().launchWhenResumed {
            items().collect {
                adapter.setItems(it)
                adapter.selectEffectById(viewModel?.curMattingBgRes?.value?.effectId ?: 0)
            }
        }
        // Moves the mark when the current background changes while the list stays the same; null
        // maps to id 0.
        viewLifecycleScope().launchWhenResumed {
            viewModel?.curMattingBgRes?.collect { adapter.selectEffectById(it?.effectId ?: 0) }
        }
    }

    /** The page's backgrounds: the group's effects, 3D effects in the "backgroundeffect" group. */
    protected open fun items(): Flow<List<MattingItem>> {
        // Without a group the page gets one empty list.
        val group = effectGroup ?: return flowOf(emptyList())
        return flowOf(group.emoticonsList.map { effect ->
            val resType = when {
                // The group's bid is checked first, so every effect of the "backgroundeffect"
                // group is a 3D effect, video resource or not.
                group.bid == "backgroundeffect" -> MattingResType.THREED_EFFECT
                effect.isMattingBgVideoRes() -> MattingResType.VIDEO_RES
                else -> MattingResType.IMAGE_RES
            }
            MattingItem(group.bid, effect, resType)
        })
    }

    private fun applyItem(item: MattingItem) {
        val group = effectGroup ?: return
        // The repository is read from its state flow at tap time; with none yet, the tap is only
        // logged.
        val repo = beautyComponentViewModel?.mattingEffectRepoFlow?.value ?: run {
            LogWrapper.info(TAG, "applyItem: ignore, repository is null")
            return
        }
        viewLifecycleScope().launch {
            LogWrapper.info(TAG, "applyItem: ${item.effect.describeEffect()}")
            repo.applyMattingResFile(group, item.effect, item.resType)
        }
    }
}

/*
 * Fills a horizontal list from the face-adjust view model and sends taps back to it. The list's
 * source depends on the component's new-beauty flag, and each emission rebuilds the adapter's
 * faces, skin items, intelligent shapes and topic groups in showItems. A second collector moves
 * the selection to the view model's item being edited. Taps run onItemClick in a coroutine, where
 * each kind of item goes to its own view-model calls, and a face shape is marked in use only when
 * the view model reports success.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.flatMapLatest
import com.yy.dorlania.R
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.bean.Result
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust.FaceAdjustData
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.faceadjust.FaceAdjustEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.beauty.BeautyEffectViewPageFragment
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getSafeContextWrapper

/**
 * The face-shaping ("beauty") page of the beauty panel: the list of the catalogue's face shapes, skin (beauty) items
 * and detail-face topics (FaceAdjustListAdapter over FaceAdjustEffectViewModel). A tapped item becomes the item being
 * edited; the panel's seek bar (BeautyEffectViewPageFragment) then changes its value.
 */
class FaceAdjustEffectFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null
) : Fragment() {

    companion object {
        private const val TAG = "FaceAdjustEffectFragment"

        /**
         * JvmStatic, so Java can call it as a static method; the string is read on each call.
         */
        @JvmStatic
        fun getReturnTitle(): String = getSafeContextWrapper().getString(R.string.beauty_face_list_return)
    }

    // without the component context or view model (a fragment restored by the framework) there is no view model
    private val viewModel: FaceAdjustEffectViewModel? by
        if (componentContext != null && componentViewModel != null) {
            // The page view model comes from the parent fragment when that parent is a
            // BeautyEffectViewPageFragment, else null, and parentFragment is read when the view
            // model is first built.
            createViewModelLazy(FaceAdjustEffectViewModel::class, { viewModelStore }, factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T = FaceAdjustEffectViewModel(
                        componentContext, componentViewModel,
                        (parentFragment as? BeautyEffectViewPageFragment)?.pageViewModel
                    ) as T
                }
            })
        } else {
            lazyOf(null)
        }

    private val adapter = FaceAdjustListAdapter(componentContext, componentViewModel)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.beauty_face_page, container, false)

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.beauty_face_list).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = this@FaceAdjustEffectFragment.adapter
        }
        // The listener is set before the early returns below, so taps are handled even when no
        // data is collected; each tap's work waits until the view is resumed.
        adapter.setItemClickListener { _, item, _ ->
            viewLifecycleScope.launchWhenResumed { onItemClick(item) }
        }
        // Without a view model or the component's new-beauty flow, the list gets no data and no
        // selection.
        val vm = viewModel ?: return
        val newBeauty = componentViewModel?.newBeautyStateFlow ?: return
        // the new beauty style lists the downloaded face shapes, the old one the server's
        viewLifecycleScope.launchWhenStarted {
            // flatMapLatest drops the old style's flow when the flag changes, so only the current
            // style's data reaches showItems.
            newBeauty.flatMapLatest { isNew ->
                if (isNew) vm.getNewFaceAdjustEffectDataFlow() else vm.getFaceAdjustEffectDataFlow()
            }.collect { showItems(it) }
        }
        // the item being edited is the selected one
        viewLifecycleScope.launchWhenStarted {
            // The adapter marks the skin or topic item whose paramName matches; null clears the
            // mark.
            vm.curEditEffectItem.collect { item ->
                if (item == null) adapter.changeBeautyAndTopicItemNotSelected()
                else adapter.changeBeautyAndTopicItemSelected(item.paramName)
            }
        }
    }

    private fun showItems(data: FaceAdjustData) {
        // Null lists count as empty here and in the lines below.
        val faces = data.faceEffects.orEmpty().map { IFaceItem.FaceEffectItem(it) }
        val skins = data.queryEffects.orEmpty().map { IFaceItem.BeautyEffectItem(it) }
        // Each topic group gives its header item followed by its effects: groups of 3 and 2
        // effects make 7 items.
        val topics = data.filtergroups.orEmpty().flatMap { group ->
            listOf<IFaceItem>(IFaceItem.TopicGroupItem(group.name)) + group.emoticonsList.map { IFaceItem.TopicEffectItem(it) }
        }
        val intelligents = data.intelligents.orEmpty().map { IFaceItem.IntelligentShapeEffectItem(it) }
        LogWrapper.info(TAG, "showItems faces:${faces.size}, skins:${skins.size}, topics:${topics.size}, intelligents:${intelligents.size}")
        // Both flags come from this emission's lists and are set before the lists are handed over.
        adapter.setHasSkinItems(skins.isNotEmpty())
        adapter.setHasDetailFaceItems(topics.isNotEmpty())
        adapter.setFaceItems(faces)
        // The shared list holds skins, then intelligent shapes, then topics; faces are handed over
        // separately, and the last two calls run after setItems, so they work on the new list.
        adapter.setItems(skins + intelligents + topics)
        adapter.addFaceItems()
        adapter.addIntelligentShapeItemAfterFaceItems()
    }

    private suspend fun onItemClick(item: IFaceItem) {
        val vm = viewModel ?: return
        LogWrapper.info(TAG, "onItemClick $item")
        when (item) {
            is IFaceItem.FaceEffectItem -> if (vm.clickFaceEffect(item.effect) is Result.Success) {
                adapter.changeFaceItemIsUse(item.effect.id)
                adapter.changeFaceItemSelected(item.effect.id)
                vm.updateCurFaceToCurEditItem()
            }
            is IFaceItem.BeautyEffectItem, is IFaceItem.TopicEffectItem -> {
                // Skin and topic items take three view-model calls in this order: tip check,
                // choice, then guide.
                vm.checkBodyParamTip(item.effect)
                vm.chooseTopicItem(item.effect)
                vm.handleGuideWhenBodyParam(item.effect)
            }
            // the intelligent shape: its two packages are loaded, then the flow starts (sex, calculation, result)
            is IFaceItem.IntelligentShapeEffectItem -> if (vm.clickIntelligentEffect(item.effect) is Result.Success) {
                // The prepare dialog is shown on the activity's fragment manager, and only when
                // the click succeeds.
                IntelligentShapePrepareFragment(componentContext, componentViewModel, item.effect)
                    .show(requireActivity().supportFragmentManager, IntelligentShapePrepareFragment.TAG)
            }
            else -> Unit
        }
    }
}

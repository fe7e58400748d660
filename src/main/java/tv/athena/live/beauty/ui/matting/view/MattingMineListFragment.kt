/*
 * Shows the user's own matting backgrounds in a grid, with a leading add cell, and lets the user
 * add local files through a gallery picker, apply an item, or delete one from a long-press bubble.
 * List content comes from the component view model's repository flow. Collectors wait for a
 * non-null repository and then follow the mine data repo's item, single-item update and
 * audit-switch flows, feeding a shared adapter. User actions go back to that repo: picker results
 * through a per-pick state flow, and apply or remove calls in view-lifecycle coroutines. The
 * scroll offset is cached per group bid in the component view model's panel cache.
 */
package tv.athena.live.beauty.ui.matting.view

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.component.matting.repository.MattingEffectRepository
import tv.athena.live.beauty.component.matting.utils.LocalMattingFileChecker
import tv.athena.live.beauty.component.matting.utils.MattingEffectTip
import tv.athena.live.beauty.core.api.IPhotoGalleryPickerProvider
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.core.tempdata.createEmptyServerEffect
import tv.athena.live.beauty.ui.bridge.getDeviceService
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.matting.model.MattingItem
import tv.athena.live.beauty.ui.matting.model.MattingResType
import tv.athena.live.beauty.ui.matting.model.MineMattingItem
import tv.athena.live.beauty.ui.matting.model.isUnfinished
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectListAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectListViewModel
import tv.athena.live.beauty.ui.newui.effect.widget.ArrowDirection
import tv.athena.live.beauty.ui.newui.effect.widget.ObservableScrollRecyclerView
import tv.athena.live.beauty.ui.newui.effect.widget.TextBubblePopupWindow
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.describeEffect
import tv.athena.live.beauty.utils.safeContextWrapper

/**
 * Both constructor arguments may be null. Without either one, the list view model stays null, and
 * every collector or action that needs the repository logs and skips.
 */
class MattingMineListFragment(
    private val beautyComponentContext: BeautyComponentContext? = null,
    private val beautyComponentViewModel: MattingComponentViewModel? = null,
) : Fragment() {

    companion object {

        private const val TAG = "MattingMineListFragment"

        fun newInstance(
            group: EffectGroup?,
            beautyComponentContext: BeautyComponentContext?,
            beautyComponentViewModel: MattingComponentViewModel?,
        ): MattingMineListFragment {
            // The group passed in is mutated in place: the group with id 1 and bid
            // "matting_my_local" gets a localized name before it is stored.
            return MattingMineListFragment(
                beautyComponentContext,
                beautyComponentViewModel
            ).apply {
                group?.let {
                    if (it.id == 1 && it.bid == "matting_my_local") {
                        it.name = safeContextWrapper.getString(R.string.F)
                    }
                }
                effectGroup = group
            }
        }
    }

    /**
     * Its bid keys the saved scroll offset and tags the add cell. Item clicks other than the add
     * cell are ignored while this is null.
     */
    var effectGroup: EffectGroup? = null

    // Only created when both the component context and view model are available
    private val viewModel: MattingEffectListViewModel? by
    if (beautyComponentContext != null && beautyComponentViewModel != null) {
        // The view model is scoped to this fragment's own store. The factory ignores the requested
        // class and always builds MattingEffectListViewModel, so the unchecked cast holds only for
        // that class.
        createViewModelLazy(
            MattingEffectListViewModel::class,
            { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        @Suppress("UNCHECKED_CAST")
                        return MattingEffectListViewModel(
                            beautyComponentContext,
                            beautyComponentViewModel
                        ) as T
                    }
                }
            }
        )
    } else {
        LogWrapper.debug(
            "CommonExt",
            "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
        )
        // A lazy holding null keeps the delegate type the same in both branches.
        lazyOf<MattingEffectListViewModel?>(null)
    }
    /**
     * Built at construction and shared by every collector and click handler below, so each list
     * update goes through this one instance.
     */
    private val adapter = MattingEffectListAdapter(beautyComponentContext)

    /**
     * Holds the collector for the current picker result, so starting a new pick cancels the
     * previous one.
     */
    private var collectJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.G, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ObservableScrollRecyclerView>(R.id.c2).apply {
            setHasFixedSize(true)
            // Pads get 4 columns; other devices get 5.
            layoutManager = if (getDeviceService().isPad()) {
                GridLayoutManager(context, 4)
            } else {
                GridLayoutManager(context, 5)
            }
            adapter = this@MattingMineListFragment.adapter
            setScrollRule(object :
                ObservableScrollRecyclerView.ScrollRule() {

                override fun getRuleName() = TAG

                // Returns the cached offset for the group's bid, or 0 when the group, bid,
                // component view model or cache is missing.
                override fun getLastScroll(): Int {
                    effectGroup?.let { group ->
                        group.bid?.let { bid ->
                            return beautyComponentViewModel?.panelDialogCache?.getMattingScrollHeight(
                                bid
                            ) ?: 0
                        }
                    }
                    return 0
                }

                // Stores the offset under the group's bid. It does nothing when either is null.
                override fun saveLastOffset(lastOffset: Int) {
                    effectGroup?.let { group ->
                        group.bid?.let { bid ->
                            beautyComponentViewModel?.panelDialogCache?.setMattingScrollHeight(
                                bid,
                                lastOffset
                            )
                        }
                    }
                }

                override fun isRestoreScrollX() = false

            })
        }

        // Each collector uses launchWhenResumed, so none receives data before the fragment is
        // resumed. The click listeners and layout tip are attached at once.
        collectDataList()
        collectDataUpdate()
        collectAuditSwitchStatus()
        collectCurListItemSelected()
        showEffectTipOnLayout()
        setItemClickListeners()
        LogWrapper.info(TAG, "onViewCreated: collectAll finish")
    }

    /**
     * The first adapter item is updated only if it is a MineMattingItem, which is the add cell
     * that collectDataList inserts. Before any list has been set, a switch value changes nothing,
     * and the next list rebuild reads the current value instead.
     */
    private fun collectAuditSwitchStatus() {
        viewLifecycleScope().launchWhenResumed {
            // first suspends until the repository is non-null. The warn branch runs only when the
            // component view model or its flow is absent, because the chain is then null.
            getRepositoryFlow()?.first { it != null }?.getMineDataRepo()
                ?.audioSwitchFlow?.collect {
                    run {
                        val items = adapter.getItems() ?: emptyList()
                        val localAdd = items.getOrNull(0) as? MineMattingItem ?: return@run
                        localAdd.addButtonDisable = it
                        adapter.refreshItem(localAdd)
                    }
                } ?: LogWrapper.warn(TAG, "collectAuditSwitchStatus: ignore")
        }
    }

    private fun collectCurListItemSelected() {
        viewLifecycleScope().launchWhenResumed {
            getEffectListViewModel()?.curMattingBgRes?.collect { su ->
                LogWrapper.info(TAG, "changeItemSelected: $su")
                // When no background is current, 0 is passed as the effect id.
                adapter.selectEffectById(su?.effectId ?: 0)
            } ?: LogWrapper.debug(TAG, "collectCurListItemSelected: ignore")
        }
    }

    /**
     * An empty or null list shows the empty layout and hides the grid. Otherwise the grid is
     * rebuilt with the add cell at index 0, so 3 stored effects become 4 adapter items.
     */
    private fun collectDataList() {
        viewLifecycleScope().launchWhenResumed {
            getRepositoryFlow()?.first { it != null }?.getMineDataRepo()
                ?.itemsFlow?.collect {
                    LogWrapper.info(TAG, "collectDataList: size=${it?.size}, list=$it")
                    if (it.isNullOrEmpty()) {
                        requireView().findViewById<LinearLayout>(R.id.r1).setViewVisible()
                        requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2)
                            .setViewGone()
                    } else {
                        requireView().findViewById<LinearLayout>(R.id.r1).setViewGone()
                        requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2)
                            .setViewVisible()
                        // The emitted list is copied so that inserting the add cell does not touch
                        // the repository's list.
                        val localAddButton = ArrayList<MattingItem>()
                        localAddButton.addAll(it.toList())
                        // The first cell is the local "add" button
                        localAddButton.add(
                            0,
                            MineMattingItem(
                                effectGroup?.bid,
                                createEmptyServerEffect(),
                                MattingResType.NONE,
                                isLocalMineAddButton = true,
                                addButtonDisable = getRepositoryFlow()?.value?.getMineDataRepo()
                                    ?.audioSwitchFlow?.value ?: false
                            )
                        )
                        // addButtonDisable is read from the switch flow's current value, so a
                        // rebuilt list keeps the disabled state set by collectAuditSwitchStatus.
                        adapter.setItems(localAddButton)
                        // Runs after setItems, so the saved offset is restored against the new
                        // items.
                        requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2)
                            .setScrollObserverAndRestoreScroll()
                    }
                } ?: LogWrapper.warn(TAG, "collectDataList: ignore")
        }
    }

    /**
     * Null emissions are skipped. A non-null item is refreshed on its own, without rebuilding the
     * list.
     */
    private fun collectDataUpdate() {
        viewLifecycleScope().launchWhenResumed {
            getRepositoryFlow()?.first { it != null }?.getMineDataRepo()
                ?.updatedItemFlow?.collect {
                    it?.let {
                        LogWrapper.info(TAG, "collectDataUpdate: updateItem=$it")
                        adapter.refreshItem(it)
                    }
                } ?: LogWrapper.warn(TAG, "collectDataUpdate: ignore")
        }
    }

    /**
     * The flow starts at null, and the collector ignores null, so only a list the picker writes
     * reaches handlePhotoPickerResult. As a StateFlow, it drops a value equal to the previous one.
     * The collector uses plain launch, not launchWhenResumed, so a result written while the
     * fragment is paused is still handled.
     */
    private fun startPhotoPickerCollection(): MutableStateFlow<List<String>?> {
        collectJob?.cancel()
        val result = MutableStateFlow<List<String>?>(null)
        collectJob = viewLifecycleScope().launch {
            result.collect {
                LogWrapper.info(TAG, "collectPhotoPickerResult: $it")
                if (it != null) {
                    handlePhotoPickerResult(it)
                }
            }
        }
        return result
    }

    private fun getEffectListViewModel(): MattingEffectListViewModel? {
        return viewModel
    }

    private fun getRepositoryFlow(): StateFlow<MattingEffectRepository?>? {
        return beautyComponentViewModel?.mattingEffectRepoFlow
    }

    /**
     * Every returned path is passed to submitFile in a single vararg call. Null or empty results
     * and a missing repository are only logged.
     */
    private fun handlePhotoPickerResult(result: List<String>?) {
        if (!result.isNullOrEmpty()) {
            getRepositoryFlow()?.value?.getMineDataRepo()?.let {
                LogWrapper.info(TAG, "handlerPhotoPickerResult: size=${result.size}")
                it.submitFile(*result.toTypedArray())
            } ?: LogWrapper.warn(TAG, "handlerPhotoPickerResult: ignore, repo is null")
        } else {
            LogWrapper.debug(
                TAG,
                "handlerPhotoPickerResult: ignore, result is null or empty"
            )
        }
    }

    /**
     * Only PNG, JPEG and MP4 files are offered to the picker.
     */
    private fun getSupportedFileTypes(): kotlin.Array<IPhotoGalleryPickerProvider.FileType> {
        return arrayOf(
            IPhotoGalleryPickerProvider.FileType.PNG,
            IPhotoGalleryPickerProvider.FileType.JPEG,
            IPhotoGalleryPickerProvider.FileType.MP4
        )
    }

    private fun performLocalAdd() {
        // The count includes the add cell. For example, 199 effects plus the add cell give 200, so
        // the add is refused with a toast that shows the limit 200.
        val itemCount = adapter.getItems()?.size ?: 0
        if (itemCount >= 200) {
            LogWrapper.info(TAG, "performLocalAdd: ignore, over max count")
            getToastService().showToast(
                String.format(
                    getString(R.string.S0),
                    200
                )
            )
            return
        }
        val photoPicker =
            beautyComponentContext?.getLiveBeautyConfig()?.photoGalleryPickerProvider
        if (photoPicker == null) {
            LogWrapper.warn(TAG, "performLocalAdd: ignore, photoPicker is null")
            return
        }
        val supportedFileTypes = getSupportedFileTypes()
        // The checker gets the view scope and a copy of the current repo items, or null when the
        // repository is missing.
        val checker = LocalMattingFileChecker(
            viewLifecycleScope(), getRepositoryFlow()?.value
                ?.getMineDataRepo()?.itemsCopy
        )
        // The result flow and its collector are set up before the picker starts, so a result
        // cannot be written before it is collected.
        val resultFlow = startPhotoPickerCollection()
        val startIntentParam =
            IPhotoGalleryPickerProvider.GalleryIntentParam(9, supportedFileTypes, checker, resultFlow)
        LogWrapper.info(TAG, "performLocalAdd: startGalleryIntent: $startIntentParam")
        photoPicker.startGalleryIntent(startIntentParam)
    }

    private fun onAddButtonClick(
        view: View
    ) {
        // When the repo's audit-switch value is true, adding is blocked with a toast. This is the
        // same check the add cell in the grid makes.
        if (getRepositoryFlow()?.value?.getMineDataRepo()?.audioSwitchFlow?.value == true) {
            getToastService().showToast(getString(R.string.O0))
            return
        }
        performLocalAdd()
    }

    private fun setItemClickListeners() {
        // The standalone add image and the add cell inside the grid both end in performLocalAdd,
        // after the same audit-switch check.
        requireView().findViewById<ImageView>(R.id.I2)
            .setOnClickListener { onAddButtonClick(it) }
        adapter.setItemClick { item, _ ->
            val remoteItem = item as? MineMattingItem ?: return@setItemClick
            val repo = getRepositoryFlow()?.value
            if (remoteItem.localMineAddButton) {
                if (repo?.getMineDataRepo()?.audioSwitchFlow?.value == true) {
                    getToastService().showToast(getString(R.string.O0))
                    return@setItemClick
                }
                performLocalAdd()
                return@setItemClick
            }
            val group = effectGroup ?: run {
                LogWrapper.warn(TAG, "onItemClick: ignore by empty group")
                return@setItemClick
            }
            // Items whose state counts as unfinished are not applied. Applying runs in a
            // coroutine, and the result is null when the repository was missing at click time.
            if (!remoteItem.state.isUnfinished()) {
                viewLifecycleScope().launch {
                    LogWrapper.info(
                        TAG,
                        "onItemClick: applyItem=${remoteItem.effect.describeEffect()}"
                    )
                    val result = repo?.applyMattingResFile(
                        group,
                        remoteItem.effect,
                        remoteItem.resType
                    )
                    LogWrapper.info(
                        TAG,
                        "onItemClick: applyItem finish, result=${result?.toSimpleString()}"
                    )
                }
            }
        }

        // The long click shows a bubble and returns true to consume the event. The removal logic
        // runs in the bubble's dismiss callback.
        adapter.setItemLongClick { view, effect, pos ->
            val popup = TextBubblePopupWindow(view.context, dismissCallback = {
                if (effect is MineMattingItem) {
                    // The item's url is compared with the current background's download url. A
                    // match blocks removal with a toast, so the background in use cannot be
                    // deleted here.
                    val curUrl = getEffectListViewModel()?.curMattingBgRes?.value?.downloadUrl
                    if (curUrl == effect.effect.url) {
                        getToastService().showToast(
                            getString(R.string.I0)
                        )
                    } else {
                        // The repository is read again inside the coroutine. Removal from the mine
                        // list happens before the follow-effect cleanup for the same effect id, in
                        // sequence.
                        viewLifecycleScope().launch {
                            getRepositoryFlow()?.value?.getMineDataRepo()
                                ?.removeMattingData(arrayOf(effect))
                            getRepositoryFlow()?.value
                                ?.removeFollowEffectIfExist(effect.effect.id)
                        }
                    }
                }
            })
            popup.setTipText(safeContextWrapper.getString(R.string.H0))
            popup.setTipTextColor(Color.parseColor("#131737"))
            popup.setBubbleBackground(R.drawable.w1)
            popup.bubbleLayout?.setPadding(
                27.dpToPx(),
                9.dpToPx(),
                27.dpToPx(),
                9.dpToPx()
            )
            popup.setArrowIconResId(top = R.drawable.v1)
            // The bubble is placed against the pressed view with its arrow at the bottom, offset
            // from half the view's height.
            popup.showByArrowDirection(
                view,
                view.height / 2 + 13,
                ArrowDirection.BOTTOM
            )
            true
        }
    }

    private fun showEffectTipOnLayout() {
        // The listener waits for layouts until the grid has more than one child, meaning the add
        // cell plus at least one effect. It then removes itself, so the tip appears at most once
        // per view.
        requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2).viewTreeObserver
            .addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The view?.findViewById check makes the listener do nothing if the fragment's
                    // view is gone when a layout pass fires.
                    if (view?.findViewById<ObservableScrollRecyclerView>(R.id.c2) != null
                        && requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2).childCount > 1
                    ) {
                        requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2).viewTreeObserver.removeOnGlobalLayoutListener(
                            this
                        )
                        // Child 1 is the first effect after the add cell, and the tip is anchored
                        // to it.
                        val child =
                            requireView().findViewById<ObservableScrollRecyclerView>(R.id.c2)
                                .getChildAt(1)
                        if (child != null) {
                            MattingEffectTip.showEmojiMergeTip(
                                child.context,
                                child,
                                false
                            )
                        }
                    }
                }
            })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogWrapper.info(TAG, "onCreate")
    }

    override fun onDestroy() {
        super.onDestroy()
        LogWrapper.info(TAG, "onDestroy")
    }
}

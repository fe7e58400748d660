/*
 * Shows the matting effect panel as a dialog whose tab strip and ViewPager2 pages each map to an
 * effect group, with one bid per position. onViewCreated wires everything: it builds the adapter,
 * styles the tabs, and starts lifecycle-bound collectors. These collectors fill the adapter with
 * groups, hide the loading overlay, keep tab and page selection in step with panelDialogKeyword,
 * and react to the current matting effect, the follow state and outside selection requests.
 * Green-matting checks run as coroutines and dismiss the dialog when they return true. onDismiss
 * resets the edit and show flags that onViewCreated set.
 */
package tv.athena.live.beauty.ui.matting.view

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import kotlinx.coroutines.flow.first
import app.log.LogHelper
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.common.utils.isLandScape
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.matting.model.MattingEffect
import tv.athena.live.beauty.ui.matting.view.list.MattingEffectViewPageAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.MattingEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import tv.athena.live.beauty.ui.newui.utils.LoadingManage
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.getBackgroundMaskColor
import tv.athena.live.beauty.ui.newui.utils.setBottomDialogWindow
import tv.athena.live.beauty.ui.newui.utils.setLandscapeDialogWindow
import tv.athena.live.beauty.ui.newui.utils.setRoundedBackground
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * params.manager is passed to every green-matting check. Only an exact true in
 * isReloadIfNecessaryDataUnready turns on the status listener and forced reload; null counts as
 * false. A non-empty forceGroupBid takes priority over the remembered keyword each time groups
 * arrive.
 */
class MattingEffectViewPageDialogFragment(
    private val params: PanelShowParams,
    private val beautyComponentContext: BeautyComponentContext? = null,
    private val componentViewModel: MattingComponentViewModel? = null,
    private val isReloadIfNecessaryDataUnready: Boolean? = null,
    private val forceGroupBid: String? = null
) : NoTitleDialogFragment() {
    companion object {
        private const val TAG = "MattingEffectViewPageDialogFragment"
    }

    /**
     * Stays null until onViewCreated runs, so the page callback and updateCurSelectGroupBid only
     * log and do nothing before then.
     */
    private var pagerAdapter: MattingEffectViewPageAdapter? = null

    /**
     * loading状态保存
     */
    private var mLoadingManage: LoadingManage? = null

    /**
     * Clears the field after hiding, so later calls do nothing: each group emission calls this,
     * and so does onDismiss.
     */
    private fun checkHideLoading() {
        LogWrapper.info(TAG, "checkHideLoading mLoadingManage:$mLoadingManage")
        mLoadingManage?.let {
            it.hideLoading()
            mLoadingManage = null
        }
    }

    // The view model only exists when both the component context and the component view model are present
    private val viewModelLazy: Lazy<MattingEffectViewPageViewModel?> =
        if (beautyComponentContext != null && componentViewModel != null) {
            // The custom factory passes both non-null dependencies into the view model, which is
            // scoped to this fragment and built on the first currentViewModel() call.
            viewModels {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        MattingEffectViewPageViewModel(beautyComponentContext, componentViewModel) as T
                }
            }
        } else {
            LogWrapper.info(
                "CommonExt",
                "[createNullableViewModel] fragment:${this.javaClass.canonicalName} null viewModel"
            )
            // With a null lazy value, every currentViewModel()?. call below is skipped.
            lazyOf(null)
        }

    /**
     * Stores the bid of the newly selected page as panelDialogKeyword, so the next group emission
     * can return to the same tab.
     */
    private val mOnPageChangeCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            LogHelper.logIntValue(position, "mOnPageChangeCallback position:", TAG)
            this@MattingEffectViewPageDialogFragment.pagerAdapter?.let {
                val bid = it.getBidAt(position)
                currentViewModel()?.panelDialogKeyword = bid
                LogWrapper.info(TAG, "mOnPageChangeCallback position:$position bid:$bid")
            }

                ?: LogWrapper.info(
                    TAG,
                    "mOnPageChangeCallback position:$position mPagerAdapter null"
                )
        }
    }

    private fun currentViewModel() = viewModelLazy.value

    /**
     * Read once when the fragment is built; onStart uses it for the dialog window animation
     * styles.
     */
    private val liveBeautyConfig = beautyComponentContext?.getLiveBeautyConfig()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated ${hashCode()}")
        if (isReloadIfNecessaryDataUnready == true) {
            EffectConfigUtils.setStatusListener(viewLifecycleScope(), this, beautyComponentContext)
        }
        PanelHideEventUtils.setHideEventListener(beautyComponentContext?.getCommonService(), this)
        // Passes true only when the constructor flag is exactly true.
        currentViewModel()?.reloadIfNecessary(isReloadIfNecessaryDataUnready == true)
        // Marks the effect as being edited; onDismiss sets this back to false.
        currentViewModel()?.updateIsEditEffect(true)
        componentViewModel?.updateMattingViewPageShow(true)
        beautyComponentContext?.getLiveBeautyConfig()?.resourceAdapter?.let {
            val userBg = beautyComponentContext?.currentLiveRepository()
            // The mask color depends only on whether a live is on.
            val cueMattingBgColor = it.getBackgroundMaskColor(userBg != null)
            requireView().findViewById<ConstraintLayout>(R.id.U1).setRoundedBackground(
                cueMattingBgColor,
                it.radius
            )
        }
        // The adapter exists before any collector starts, so group emissions always have a target.
        val adapter = MattingEffectViewPageAdapter(this@MattingEffectViewPageDialogFragment, beautyComponentContext, componentViewModel)
        pagerAdapter = adapter
        val viewPage = requireView().findViewById<ViewPager2>(R.id.a2)
        // Swiping is turned off while the adapter and start page are set, then turned back on.
        viewPage.isUserInputEnabled = false
        viewPage.adapter = adapter
        // Keeps two pages on each side of the current one alive.
        viewPage.offscreenPageLimit = 2
        // Page 1 is the default start page, and the tab strip below is set to the same index.
        viewPage.currentItem = 1
        viewPage.isUserInputEnabled = true
        viewPage.registerOnPageChangeCallback(mOnPageChangeCallback)
        with(requireView().findViewById<LiveTempTabLayout>(R.id.Z1)) {
            setItemSize(ViewGroup.LayoutParams.WRAP_CONTENT, 40.dpToPx())
            setTabPadding(12.dpToPx())
            setFontTextSize(16f)
            setSelectTypeFace(Typeface.DEFAULT_BOLD)
            setTextColorDef(Color.parseColor("#66FFFFFF"))
            setTextColorSelect(Color.WHITE)
            viewPage.currentItem = 1
            setCurrentItem(1)
            setTabClickListener(object : LiveTempTabLayout.TabClickListener {
                // Sets the keyword from the clicked index before moving the page; the page change
                // callback then writes the same bid again.
                override fun onTabClick(tabIdx: Int) {
                    currentViewModel()?.panelDialogKeyword = adapter.getBidAt(tabIdx)
                    viewPage.currentItem = tabIdx
                }
            })
        }
        requireView().findViewById<FrameLayout>(R.id.Y1).setOnClickListener { onCloseClick(it) }
        requireView().findViewById<LinearLayout>(R.id.T1).setOnClickListener { onGreenTakeColorClick(it) }
        requireView().findViewById<TextView>(R.id.b2).setOnClickListener { onGreenEntranceClick(it) }
        // The loading overlay shows only when the groups flow currently holds an empty list; a
        // null view model or null value skips it. The next group emission or onDismiss hides it.
        viewLifecycleScope().launchWhenCreated {
            if (currentViewModel()?.effectGroupsFlow?.value?.isEmpty() == true) {
                mLoadingManage = LoadingManage(requireView().findViewById<ConstraintLayout>(R.id.U1)).also { it.showLoading(getString(R.string.s0)) }
            }
            LogWrapper.info(TAG, "loadMattingEffectList start mLoadingManage:$mLoadingManage")
            currentViewModel()?.loadMattingEffectList()
            LogWrapper.info(TAG, "loadMattingEffectList finish mLoadingManage:$mLoadingManage ")
        }
        // For each emitted list: fill the adapter, hide loading, then pick a bid to restore. The
        // bid is forceGroupBid if non-empty, otherwise the stored keyword. For example,
        // forceGroupBid "" and keyword "x" gives "x". A null result leaves the current tab alone.
        currentViewModel()?.effectGroupsFlow?.let {
            viewLifecycleScope().launchWhenStarted {
                it.collect { groups ->
                    adapter.setEffectGroups(groups)
                    checkHideLoading()
                    val lastBid = forceGroupBid?.takeIf { bid -> bid.isNotEmpty() }
                        ?: currentViewModel()?.panelDialogKeyword
                    if (lastBid != null) {
                        updateViewPageTabView(adapter, lastBid, groups, 1)
                    }
                }
            }
        }

        // Null effects are skipped. Each non-null effect starts a check that may close the dialog.
        currentViewModel()?.curMattingEffect?.let {
            viewLifecycleScope().launchWhenStarted {
                it.collect { mattingEffect ->
                    mattingEffect?.let { checkLiveRoomHasGreenBg(it) }
                }
            }
        }

        // A hasFollow of true dims the entrance to 0.4 alpha. False or null keeps it at full
        // alpha.
        currentViewModel()?.cueMattingHasFollow?.let {
            viewLifecycleScope().launchWhenStarted {
                it.collect { hasFollow ->
                    refreshMattingGreenEntrance(hasFollow != true)
                }
            }
        }
        // Outside requests to select a group. Null info or an empty bid is ignored in
        // updateCurSelectGroupBid.
        componentViewModel?.viewPageUpdateFlow?.let {
            viewLifecycleScope().launchWhenStarted {
                it.collect { info ->
                    updateCurSelectGroupBid(info?.groupBid)
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.X1).setOnClickListener { dismiss() }
        // Suspends until the repository flow holds a non-null value, then runs the same action as
        // the entrance click. If componentViewModel is null, it does not wait.
        viewLifecycleScope().launchWhenCreated {
            LogWrapper.info(TAG, "checkSetLastGreenMattingOpenSwitch waitting greenMattingRepoFlow")
            componentViewModel?.greenMattingRepoFlow?.first { repository -> repository != null }
            checkSetLastGreenMattingOpenSwitchAction()
        }
    }

    /**
     * Changes only how the entrance looks; its click listener still fires at either alpha.
     */
    private fun refreshMattingGreenEntrance(enable: Boolean) {
        LogHelper.logBooleanValue("refreshMattingGreenEntrance enable:", TAG, enable)
        if (enable) {
            requireView().findViewById<TextView>(R.id.b2).alpha = 1f
        } else {
            requireView().findViewById<TextView>(R.id.b2).alpha = 0.4f
        }
    }

    private fun initMattingGreenEntrance() {
        viewLifecycleScope().launchWhenStarted {
            // Reads the repository's current value without waiting. A null repository gives null
            // here, which keeps the entrance enabled.
            val mattingMutexWithEffect = componentViewModel?.greenMattingRepoFlow?.value?.isMattingMutexWithEffect(false)
            LogWrapper.info(TAG, "initMattingGreenEntrance mattingMutexWithEffect:$mattingMutexWithEffect")
            refreshMattingGreenEntrance(mattingMutexWithEffect != true)
        }
    }

    private fun updateCurSelectGroupBid(groupBid: String?) {
        LogHelper.logConcatError("updateCurSelectGroupBid groupBid:", groupBid, TAG)
        // Returns early so that an empty request never moves the selection to the default tab.
        if (groupBid.isNullOrEmpty()) {
            return
        }
        pagerAdapter?.let { adapter ->
            adapter.getEffectGroups()?.let {
                // Uses the groups the adapter already holds. If the adapter has none, nothing
                // changes.
                updateViewPageTabView(adapter, groupBid, it, 1)
            }
                ?: LogWrapper.info(TAG, "updateCurSelectGroupBid ignore mPagerAdapter null")
        } ?: LogWrapper.info(TAG, "updateCurSelectGroupBid ignore mPagerAdapter null")
    }

    private fun checkLiveRoomHasGreenBg(mattingEffect: MattingEffect) {
        viewLifecycleScope().launchWhenCreated {
            // Launched in the view lifecycle scope. If the view model reports true, the dialog
            // closes.
            val result = currentViewModel()?.checkLiveRoomHasGreenBg(mattingEffect, params.manager)
            LogWrapper.info(TAG, "checkLiveRoomHasGreenBg result:$result")
            if (result == true) {
                dismiss()
            }
        }
    }

    private fun updateViewPageTabView(
        pagerAdapter: MattingEffectViewPageAdapter,
        lastBid: String,
        list: List<EffectGroup>,
        defaultTabIndex: Int = 1
    ) {
        // indexOfFirst returns -1 when no group has this bid. For example, with bids [a, b, c],
        // "c" gives index 2, while "z" falls back to defaultTabIndex 1.
        val index = list.indexOfFirst {
            it.bid == lastBid
        }

        val tabNameOf = { position: Int -> pagerAdapter.getBidAt(position) }
        LogWrapper.info(
            TAG,
            "[updateViewPageTabView] lastChooseEffectGroupBid:${currentViewModel()?.panelDialogKeyword}, index:$index, forceGroupBid:$forceGroupBid" +
                    "lastBid=$lastBid, tabNameOf : $tabNameOf ; effectGroup = $list"
        )
        // The keyword is stored even when the bid is not found, so it survives until a later list
        // contains it.
        currentViewModel()?.panelDialogKeyword = lastBid
        with(requireView().findViewById<LiveTempTabLayout>(R.id.Z1)) {
            if (index != -1) {
                // post defers the selection to a later message on the view's queue, after the
                // current call such as the adapter update just made. The tab strip and the pager
                // are then moved to the same index together.
                post {
                    setCurrentItem(index)
                    requireView().findViewById<ViewPager2>(R.id.a2).currentItem = index
                }
            } else {
                post {
                    setCurrentItem(defaultTabIndex)
                    requireView().findViewById<ViewPager2>(R.id.a2).currentItem = defaultTabIndex
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogWrapper.info(TAG, "onCreate ${hashCode()}")
    }

    override fun onStart() {
        super.onStart()
        // Chosen again on every start, so the window follows the orientation the context reports
        // at that time.
        if (requireContext().isLandScape()) {
            setLandscapeDialogWindow(liveBeautyConfig?.landscapeDialogAnimationStyle) { }
        } else {
            setBottomDialogWindow(liveBeautyConfig?.bottomDialogAnimationStyle) { }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog framework attaches the returned view.
        return inflater.inflate(R.layout.H, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "onDismiss ${hashCode()}")
        // Hides any loading overlay that is still up, then undoes the two flags that onViewCreated
        // set.
        checkHideLoading()
        currentViewModel()?.updateIsEditEffect(false)
        componentViewModel?.updateMattingViewPageShow(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun onCloseClick(view: View) {
        // Closes the dialog from a coroutine tied to the view lifecycle.
        viewLifecycleScope().launchWhenCreated {
            dismiss()
        }
    }

    /**
     * The action is a suspend function, so the click starts a coroutine.
     */
    private fun onGreenTakeColorClick(view: View) {
        viewLifecycleScope().launchWhenCreated {
            checkLiveRoomNotHasGreenBgAction()
        }
    }

    private fun onGreenEntranceClick(view: View) {
        viewLifecycleScope().launchWhenCreated {
            checkSetLastGreenMattingOpenSwitchAction()
        }
    }

    /**
     * Refreshes the entrance alpha from the repository before asking the view model. A result of
     * true closes the dialog.
     */
    private suspend fun checkSetLastGreenMattingOpenSwitchAction() {
        initMattingGreenEntrance()
        val result = currentViewModel()?.checkSetLastGreenMattingOpenSwitch(params.manager)
        LogWrapper.info(TAG, "checkSetLastGreenMattingOpenSwitch result:$result")
        if (result == true) {
            dismiss()
        }
    }

    private suspend fun checkLiveRoomNotHasGreenBgAction() {
        // The result is only logged; the dialog stays open whatever the value.
        val result = componentViewModel?.greenMattingRepoFlow?.value?.checkLiveRoomNotHasGreenBg(params.manager)
        LogWrapper.info(TAG, "checkLiveRoomNotHasGreenBg result:$result")
    }
}

/*
 * Hosts the emoji effect panel as a dialog: a tab strip and a ViewPager2 of effect groups, a tip
 * banner, and a level-limit notice. Setup runs in onViewCreated, which feeds the adapter from the
 * page view model's group list. It also collects the cue-effect flow to show or hide the tip, and
 * the component's level-effect flow to update the limit views. Tab clicks and list emissions both
 * end in updateViewPageTabView, which picks the group by bid and selects the same index on the
 * tabs and the pager. onViewCreated sets the panel-shown flags to true and onDismiss sets them
 * back to false.
 */
package tv.athena.live.beauty.ui.newui.effect.emoji

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest

import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.common.utils.isLandScape
import tv.athena.live.beauty.component.effect.EffectComponentViewModel
import tv.athena.live.beauty.component.effect.R
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.business.effect.data.LevelEffectInfo
import tv.athena.live.beauty.ui.business.effect.viewmodel.emoji.EmojiEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import tv.athena.live.beauty.ui.newui.utils.LoadingManage
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.getBackgroundMaskColor
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setBottomDialogWindow
import tv.athena.live.beauty.ui.newui.utils.setLandscapeDialogWindow
import tv.athena.live.beauty.ui.newui.utils.setRoundedBackground
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

class EmojiEffectViewPageDialogFragment constructor(
    private val beautyComponentContext: BeautyComponentContext? = null,
    internal val componentViewModel: EffectComponentViewModel? = null,
    private val isReloadIfNecessaryDataUnready: Boolean? = null,
    private val forceGroupBid: String? = null
): NoTitleDialogFragment() {

    companion object {
        private const val LOG_TAG = "EmojiEffectViewPageDialogFragment"
    }

    // The view model only exists when both the component context and the component view model are given
    private val pageViewModel: EmojiEffectViewPageViewModel?
    by if (beautyComponentContext != null && componentViewModel != null) {
        // Scopes the view model to this fragment's own viewModelStore, so it lives as long as the
        // dialog fragment and not the host activity.
        createViewModelLazy(
            EmojiEffectViewPageViewModel::class,
            { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // Both constructor values are private or internal vals already checked
                        // non-null in the enclosing if, so they are passed straight into the view
                        // model.
                        return EmojiEffectViewPageViewModel(beautyComponentContext, componentViewModel) as T
                    }
                }
            }
        )
    } else {
        LogWrapper.info(
            "CommonExt",
            "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
        )
        // Without a context or component view model the delegate yields null, and every
        // pageViewModel use below is a safe call that then does nothing.
        lazyOf(null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Picks the landscape or portrait layout by the current orientation; both must contain the
        // same view ids, because the rest of the fragment looks them up without branching.
        return if (requireContext().isLandScape()) {
            inflater.inflate(
                R.layout.layout_G, container, false
            )
        } else {
            inflater.inflate(
                R.layout.layout_F, container, false
            )
        }
    }

    /**
     * Set in onViewCreated and read by updateCurSelectGroupBid; it stays null until the view is
     * created, and that method logs and returns while it is null.
     */
    private var pagerAdapter: EmojiEffectViewPageAdapter? = null
    private val mOnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
    }

    /**
     * Read once at construction, so it stays null when no component context was given, and onStart
     * then passes null animation styles.
     */
    private val liveBeautyConfig: ILiveBeautyConfig? = beautyComponentContext?.liveBeautyConfig


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(LOG_TAG, "onDismiss:${this.hashCode()}")
        // Undoes the true flags set in onViewCreated, so the view models no longer treat the panel
        // as open after the dialog goes away.
        pageViewModel?.setPanelDialogShow(false)
        componentViewModel?.updateEmojiViewPageShow(false)
        pageViewModel?.clearPromotionEffectCache()
    }

    override fun onStart() {
        super.onStart()
        // Applies the window layout on every start, with landscape or bottom-sheet styling matched
        // to the layout chosen in onCreateView.
        if (requireContext().isLandScape()) {
            setLandscapeDialogWindow(
                liveBeautyConfig?.landscapeDialogAnimationStyle
            ) { }
        } else {
            setBottomDialogWindow(
                liveBeautyConfig?.bottomDialogAnimationStyle
            ) { }
        }
    }

    /**
     * Holds the running tip coroutine so a newer tip or a hide can cancel it before its delayed
     * hide runs.
     */
    private var tipJob: Job? = null
    /**
     * Remembers the pending clear-animation runnable so a new blink can remove it from the view
     * before posting its own.
     */
    private var blinkClearRunnable: Runnable? = null
    private fun showEmojiTip(effectId: Int?, tip: String?, show: Boolean) {
        if (show) {
            val selectedEffect =
                componentViewModel?.emojiRepositoryStateFlow?.value?.getSelectedEffectIndex()
            // Skips a repeat cue for the effect already recorded as selected, so the same tip is
            // not restarted; the hide branch resets the index to null so that effect can show
            // again later. A null id with a null stored index also returns here.
            if (selectedEffect == effectId) {
                return
            }

            tipJob?.cancel()
            // Records the effect before launching, so a second cue for it arriving during the 5000
            // ms window hits the early return above.
            componentViewModel?.emojiRepositoryStateFlow?.value?.setSelectedEffectIndex(effectId)
            // Shows the tip, blinks it and hides it after 5000 ms. If the job is cancelled during
            // the delay, the hide and the false emit are skipped. The hide branch below then
            // clears the view and emits false.
            tipJob = viewLifecycleScope.launchWhenCreated {
                requireView().findViewById<TextView>(R.id.id_E1).text = tip
                requireView().findViewById<TextView>(R.id.id_E1).setViewVisible()
                componentViewModel?.visibleFlow?.tryEmit(true)
                // The blink gets the same 5000 ms as the delay below, so the visual and the hide
                // finish together.
                startBlinkAnimation(requireView().findViewById<TextView>(R.id.id_E1), 5000, 4)
                delay(5000)
                ensureActive()
                requireView().findViewById<TextView>(R.id.id_E1).setViewGone()
                componentViewModel?.visibleFlow?.tryEmit(false)
            }
        } else {
            // Hiding clears the animation, the view and the visible flag directly, because a
            // cancelled tip job never reaches its own hide step.
            tipJob?.cancel()
            requireView().findViewById<TextView>(R.id.id_E1).clearAnimation()
            requireView().findViewById<TextView>(R.id.id_E1).setViewGone()
            componentViewModel?.visibleFlow?.tryEmit(false)
            componentViewModel?.emojiRepositoryStateFlow?.value?.setSelectedEffectIndex(null)
        }
    }

    /**
     *
     * @param animDuration Long
     * @param repeatCount Int  repeatCount=0为播1次，repeatCount=1为播2次
     */
    private fun startBlinkAnimation(view: View, animDuration: Long = 5000, repeatCount: Int = 4) {
        // Resets any earlier blink and its pending clear so two blinks on the same view do not
        // overlap or clear each other early.
        view.clearAnimation()
        blinkClearRunnable?.let { view.removeCallbacks(it) }
        val animation: Animation = AlphaAnimation(1.0f, 0.2f)
        // Each cycle lasts animDuration / repeatCount: with 5000 and 4 that is 1250 ms. Per the
        // doc comment above, repeatCount 4 plays 5 times, about 6250 ms in all, so the clear
        // posted at 5000 ms stops it during the fifth cycle.
        animation.duration = (animDuration.toFloat() / repeatCount).toLong()
        animation.interpolator = DecelerateInterpolator()
        animation.repeatCount = repeatCount
        view.startAnimation(animation)
        val clearRunnable = Runnable { clearViewAnimation(view) }
        blinkClearRunnable = clearRunnable
        view.postDelayed(clearRunnable, animDuration)
    }

    private fun clearViewAnimation(view: View) {
        view.clearAnimation()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(LOG_TAG, "onViewCreated:${this.hashCode()}")
        // Registers the status listener only when the caller asked to reload data that is not
        // ready; the same flag is passed to reloadData below.
        if (isReloadIfNecessaryDataUnready == true) {
            EffectConfigUtils.setStatusListener(viewLifecycleScope, this, beautyComponentContext)
        }

        PanelHideEventUtils.setHideEventListener(beautyComponentContext?.commonService, this)
        pageViewModel?.reloadData(isReloadIfNecessaryDataUnready == true)
        pageViewModel?.setPanelDialogShow(true)
        componentViewModel?.updateEmojiViewPageShow(true)
        // The mask colour depends on whether a current live repository exists, and the rounded
        // background is only applied when the config has a resource adapter.
        beautyComponentContext?.liveBeautyConfig?.resourceAdapter?.let { resourceAdapter ->
            val backgroundMask =
                resourceAdapter.getBackgroundMaskColor(beautyComponentContext?.currentLiveRepository() != null)
            requireView().findViewById<ConstraintLayout>(R.id.id_x1)
                .setRoundedBackground(backgroundMask, resourceAdapter.radius)
        }
        // The adapter is built once per view and also stored in the field, so tab clicks and list
        // emissions both work on the same instance.
        val emojiEffectViewPageAdapter =
            EmojiEffectViewPageAdapter(this, beautyComponentContext, componentViewModel).run {
                this@EmojiEffectViewPageDialogFragment.pagerAdapter = this
                this
            }


        val emojiViewPager = requireView().findViewById<ViewPager2>(R.id.id_G1).apply {
            // Swiping is turned off while the adapter and start page are set and turned on again
            // right after, so a touch cannot change the page in between.
            isUserInputEnabled = false
            adapter = emojiEffectViewPageAdapter
            // Keeps two pages on each side alive, so neighbouring groups keep their state when the
            // user moves one or two tabs away.
            offscreenPageLimit = 2
            setCurrentItem(1)
            isUserInputEnabled = true
            registerOnPageChangeCallback(mOnPageChangeCallback)

        }
        val emojiTabLayout = requireView().findViewById<LiveTempTabLayout>(R.id.id_D1).apply {
            setItemSize(ViewGroup.LayoutParams.WRAP_CONTENT, 40.dpToPx())
            setTabPadding(12.dpToPx())
            setFontTextSize(16f)
            setSelectTypeFace(Typeface.DEFAULT_BOLD)
            setTextColorDef(Color.parseColor("#66FFFFFF"))
            setTextColorSelect(Color.parseColor("#FFFFFF"))
        }
        // Both the pager and the tabs start on index 1, the same default that
        // updateViewPageTabView falls back to when no bid matches.
        emojiViewPager.setCurrentItem(1)
        emojiTabLayout.setCurrentItem(1)
        emojiTabLayout.setTabClickListener(object : LiveTempTabLayout.TabClickListener {
            override fun onTabClick(position: Int) {
                // The tab position is turned into a group bid and sent through the bid-based path,
                // so clicks and list emissions select pages in the same way.
                updateCurSelectGroupBid(emojiEffectViewPageAdapter.getBidAt(position))
            }
        })

        requireView().findViewById<LinearLayout>(R.id.id_w1).apply {
            setOnClickListener { launchFirstClickAction(it) }
        }
        requireView().findViewById<FrameLayout>(R.id.id_C1).apply {
            setOnClickListener { launchSecondClickAction(it) }
        }
        // Waits for the group load in the view's lifecycle scope; when the list is null or already
        // has items, no loader is shown and only the wait runs.
        viewLifecycleScope.launchWhenCreated {
            // Show loading only while the group list is known to be empty
            val loadingManage = if (pageViewModel?.getEmojiListState()?.value?.isEmpty() == true) {
                LoadingManage(requireView().findViewById<ConstraintLayout>(R.id.id_x1)).apply {
                    showLoading()
                }
            } else null
            pageViewModel?.awaitGroupsLoaded()
            loadingManage?.hideLoading()
        }

        pageViewModel?.let { pageViewModel ->
            pageViewModel.getEmojiListState().also {
                // launchWhenStarted pauses collection while the dialog is stopped, and
                // collectLatest drops the work for an older list when a newer one arrives.
                viewLifecycleScope.launchWhenStarted {
                    it.collectLatest { list ->
                        LogWrapper.info(
                            LOG_TAG,
                            "groupListFlow emit list:$list // ${this@EmojiEffectViewPageDialogFragment}"
                        )
                        emojiEffectViewPageAdapter.setGroups(list)

                        updateViewPageTabView(
                            emojiEffectViewPageAdapter,
                            forceGroupBid ?: list.firstOrNull()?.bid ?: "",
                            list
                        )

                    }
                }
            }
        }

        pageViewModel?.cueEmojiEffect?.also {
            viewLifecycleScope.launchWhenStarted {
                it.collectLatest { effect ->
                    LogWrapper.info(
                        LOG_TAG,
                        "cueEmojiEffect emit effect:$effect"
                    )
                    // The tip is shown only for a non-empty tag; a null effect or an empty tag
                    // takes the hide path and clears the selected index.
                    showEmojiTip(effect?.effectIdValue, effect?.tag, effect?.tag?.isNotEmpty() == true)
                }
            }
        }

        componentViewModel?.levelEffectFlow?.also {
            viewLifecycleScope.launchWhenStarted {
                it.collectLatest { levelEffectInfo ->
                    LogWrapper.info(
                        LOG_TAG,
                        "forcedDismissEmojiDialogFlow emit levelEffectInfo:$levelEffectInfo"
                    )
                    // A null emission leaves the current limit views as they are.
                    levelEffectInfo ?: return@collectLatest
                    // A non-null countdown selects the locked layout with a count; otherwise the
                    // time-limit layout with a close icon is shown.
                    if (levelEffectInfo.countDownNum != null) {
                        updateLevelLimitLockedView(levelEffectInfo)
                    } else {
                        updateLevelLimitTimeLimitView(levelEffectInfo)
                    }
                }
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.id_A1).apply {
            setOnClickListener { dismissOnClick(it) }
        }

    }

    private fun updateLevelLimitLockedView(levelEffectInfo: LevelEffectInfo) {
        LogWrapper.info(LOG_TAG, "updateLevelLimitLockedView levelEffectInfo:$levelEffectInfo")
        requireView().findViewById<TextView>(R.id.id_L1)
            .apply {
            setVisibility(View.VISIBLE)
        }
        requireView().findViewById<ImageView>(R.id.id_J1).setVisibility(View.GONE)
        levelEffectInfo.levelLimitMessage?.let {
            requireView().findViewById<TextView>(R.id.id_K1).text = it
        }
        // countDownNum is non-null on this path, so the 0 fallback only guards the type. Counts of
        // 1 or more are formatted into the text and show the container; 0 or less blanks the text
        // and hides the container.
        val countDown = levelEffectInfo.countDownNum ?: 0L
        if (countDown >= 1) {
            requireView().findViewById<TextView>(R.id.id_L1).text =
                String.format(this.getString(R.string.string_c0), countDown)
            requireView().findViewById<RelativeLayout>(R.id.id_N1).setVisibility(View.VISIBLE)
        } else {
            requireView().findViewById<TextView>(R.id.id_L1).text = ""
            requireView().findViewById<RelativeLayout>(R.id.id_N1).setVisibility(View.GONE)
        }
    }

    private fun updateLevelLimitTimeLimitView(levelEffectInfo: LevelEffectInfo) {
        LogWrapper.info(LOG_TAG, "updateLevelLimitTimeLimitView levelEffectInfo:$levelEffectInfo")
        // Shows the container with the icon in place of the countdown text, and the message only
        // if one is given.
        requireView().findViewById<RelativeLayout>(R.id.id_N1).setVisibility(View.VISIBLE)
        requireView().findViewById<TextView>(R.id.id_L1).setVisibility(View.GONE)
        requireView().findViewById<ImageView>(R.id.id_J1).setVisibility(View.VISIBLE)
        levelEffectInfo.levelLimitMessage?.let {
            requireView().findViewById<TextView>(R.id.id_K1).text = it
        }
        // Tapping the icon hides only the container; a later level emission can show it again.
        requireView().findViewById<ImageView>(R.id.id_J1).setOnClickListener {
            requireView().findViewById<RelativeLayout>(R.id.id_N1).setVisibility(View.GONE)
        }
    }

    private fun updateCurSelectGroupBid(groupBid: String?) {
        LogWrapper.info(LOG_TAG, "updateCurSelectGroupBid groupBid:$groupBid")
        // Null or empty bids are dropped, so a tab without a bid changes neither the selection nor
        // the view model's emoji id.
        if (groupBid == null || groupBid.isEmpty()) {
            return
        }
        pagerAdapter?.let { pagerAdapter ->
            pagerAdapter.getGroups()?.let { updateViewPageTabView(pagerAdapter, groupBid, it) }
        } ?: run {
            LogWrapper.info(
                LOG_TAG,
                "updateCurSelectGroupBid ignore mPagerAdapter null"
            )
        }
    }

    private fun updateViewPageTabView(
        pagerAdapter: EmojiEffectViewPageAdapter,
        lastBid: String?,
        list: List<EffectGroup>,
        defaultTabIndex: Int = 1,
    ) {
        // Finds the tab for the bid: for groups with bids a, b, c and lastBid c, index is 2; an
        // unknown bid gives -1 and the default index is used.
        val index = list.indexOfFirst { it.bid == lastBid }
        LogWrapper.info(
            LOG_TAG,
            "[emojiListFlow] lastChooseEffectGroupBid:${pageViewModel?.cachedEffectId}, index:$index, lastBid=$lastBid, tabNameOf : ${pagerAdapter::getTabName} ; effectGroup = $list"
        )
        // The bid goes to the view model before the match check, so it is stored even when it
        // matches no group.
        pageViewModel?.setEmojiId(lastBid)
        if (index != -1) {
            // Posting waits until the tab layout has handled the groups just set, so the selected
            // index exists when it is applied.
            requireView().findViewById<LiveTempTabLayout>(R.id.id_D1).post {
                selectTabAndPage(index)
            }
        } else {
            requireView().findViewById<LiveTempTabLayout>(R.id.id_D1).post {
                selectTabAndPageChecked(defaultTabIndex)
            }
        }
    }

    private fun launchFirstClickAction(view: View) {
        // Suspends until the groups are loaded and does nothing more after that.
        viewLifecycleScope.launchWhenCreated {
            pageViewModel?.awaitGroupsLoaded()
        }
    }

    private fun dismissOnClick(view: View) {
        dismiss()
    }

    private fun launchSecondClickAction(view: View) {
        // Runs the reset in the view lifecycle scope, so it is dropped if the view is destroyed
        // first.
        viewLifecycleScope.launchWhenCreated {
            pageViewModel?.resetEmojiEffect()
        }
    }

    private fun selectTabAndPage(groupIndex: Int) {
        // Uses the nullable view because this runs from a posted callback that may arrive after
        // the view is gone; the pager lookup runs only once the tab layout is found.
        view?.findViewById<LiveTempTabLayout>(R.id.id_D1)?.let { tabLayout ->
            tabLayout.setCurrentItem(groupIndex)
            requireView().findViewById<ViewPager2>(R.id.id_G1).setCurrentItem(groupIndex)
        }
    }

    private fun selectTabAndPageChecked(groupIndex: Int) {
        view?.findViewById<LiveTempTabLayout>(R.id.id_D1)?.let { tabLayout ->
            tabLayout.setCurrentItem(groupIndex)
            requireView().findViewById<ViewPager2>(R.id.id_G1).setCurrentItem(groupIndex)
        }
    }
}

/*
 * Shows the sticker panel as a dialog: a ViewPager2 with one page per effect group, driven by
 * StickerEffectViewPageViewModel and linked to a LiveTempTabLayout. The view model and the
 * component view model come from the constructor, and the panel cache and statistics report are
 * reached through the component view model. onViewCreated first binds listeners, then returns
 * early if there is no view model; otherwise it sets up the pager and tabs and starts coroutines.
 * Those coroutines collect the group list, then watch text-sticker, multi-text and PK flows that
 * close the dialog, and finally fetch sticker data behind a loading view. onDismiss tells the view
 * model whether the panel closed because a text sticker was chosen.
 */
package tv.athena.live.beauty.ui.newui.effect.sticker

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.viewpager2.widget.ViewPager2
import app.log.LogHelper
import kotlinx.coroutines.launch
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.sticker.R
import tv.athena.live.beauty.component.sticker.StickerComponentViewModel
import tv.athena.live.beauty.component.sticker.panel.StickerPanelDialogCache
import tv.athena.live.beauty.component.sticker.statistics.StickerStatisticsReport
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.framewrok.ILiveStatusService
import tv.athena.live.beauty.core.framewrok.PKType
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.sticker.StickerEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.StickerInputDialogFragment
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import tv.athena.live.beauty.ui.newui.utils.LoadingManage
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.getBackgroundMaskColor
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setAsLiveLandscapeDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setRoundedBackground
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.liveStatusService
import tv.athena.live.beauty.component.common.resourceAdapter

/**
 * 美颜弹窗
 */
class StickerEffectViewPageDialogFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: StickerComponentViewModel? = null,
    private val showParams: PanelShowParams? = null,
) : NoTitleDialogFragment() {
    companion object {
        private const val TAG: String = "StickerEffectViewPageDialogFragment"
    }

    /**
     * Set to true only on the ready-text-sticker path, just before dismiss(), so that onDismiss
     * reports true to setPanelVisible; every other way of closing reports false.
     */
    private var stickerSelected = false

    // 上下文或组件ViewModel缺失时不创建ViewModel，返回null
    private val viewModel: StickerEffectViewPageViewModel? by
        if (componentContext != null && componentViewModel != null) {
            // The store owner is this fragment, so the view model lives in this fragment's own
            // viewModelStore.
            val ownerProducer: () -> ViewModelStoreOwner = { this }
            createViewModelLazy(
                StickerEffectViewPageViewModel::class,
                { ownerProducer().viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        /**
                         * The factory ignores modelClass and always builds this one type, hence
                         * the unchecked cast. The non-null assertions hold because this branch is
                         * chosen only after both arguments were checked for null.
                         */
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            return StickerEffectViewPageViewModel(componentContext!!, componentViewModel!!) as T
                        }
                    }
                }
            )
        } else {
            // Without a context or component view model, the Lazy below always yields null.
            // requireViewModel then returns null, so onViewCreated stops right after binding its
            // listeners.
            LogWrapper.warn(
                "CommonExt",
                "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
            )
            object : Lazy<StickerEffectViewPageViewModel?> {
                override val value: StickerEffectViewPageViewModel?
                    get() = null

                // Reports itself as already initialized, since there is nothing to compute.
                override fun isInitialized(): Boolean = true
            }
        }
    /**
     * Read once when the fragment is built, unlike liveStatusService below, which is fetched again
     * through the getter on every access.
     */
    private val resourceAdapter: ResourceAdapter? = componentContext?.commonService?.resourceAdapter
    private val beautyConfig: ILiveBeautyConfig? = componentContext?.liveBeautyConfig
    private val liveStatusService: ILiveStatusService?
        get() = componentContext?.commonService?.liveStatusService

    /**
     * Despite the name, this can return null; every caller uses a safe call or returns early.
     */
    private fun requireViewModel() = viewModel

    private fun getPanelDialogCache(): StickerPanelDialogCache? {
        return componentViewModel?.panelDialogCache
    }

    private fun getStatisticsReport(): StickerStatisticsReport? {
        return componentViewModel?.statisticsReport
    }

    /**
     * 此界面的ViewPager适配器
     */
    private val pagerAdapter by lazy { StickerEffectViewPageAdapter(this, componentViewModel) }

    /**
     * Registered on the pager, but it does nothing when a page is selected.
     */
    private val onPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.G, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The visibility flag passed here is stickerSelected: true after a text sticker was picked,
     * false for any other dismissal.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "onDismiss:${this.hashCode()}")
        requireViewModel()?.setPanelVisible(stickerSelected)
    }

    /**
     * Window size and style are applied each time the fragment starts. In landscape, the root
     * layout E1 gets a fixed width from a dimension resource. Otherwise, the bottom style gets a
     * 250dp height and no dimming behind the dialog.
     */
    override fun onStart() {
        super.onStart()
        val service = getCommonSingleService()
        val isLandscape = service.isLandscape()
        if (isLandscape) {
            val allView = requireView().findViewById<ConstraintLayout>(R.id.E1)
            val landscapeWidth = allView.resources.getDimensionPixelSize(com.yy.dorlania.R.dimen.sticker_panel_landscape_width)
            allView.layoutParams.width = landscapeWidth
            setAsLiveLandscapeDialogStyle(beautyConfig?.landscapeDialogAnimationStyle) {}
        } else {
            setAsLiveBottomDialogStyle(beautyConfig?.bottomDialogAnimationStyle) {
                this.height = 250.dpToPx()
                this.dimAmount = 0f
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        LogWrapper.info(TAG, "onViewCreated:${this.hashCode()}")
        //绑定状态监听
        if (showParams?.needReload() == null) {
            EffectConfigUtils.setStatusListener(viewLifecycleScope(), this, componentContext)
        }
        //设置面板自动隐藏事件监听
        PanelHideEventUtils.setHideEventListener(componentContext?.commonService, this)
        // When there is no view model, the status and auto-hide listeners above are still set, but
        // the background, pager and tabs stay uninitialised.
        val viewModel = requireViewModel() ?: return
        // needReload() returning null (or no showParams at all) is treated as false.
        viewModel.reloadEffectData(showParams?.needReload() ?: false)
        //设置显示入参
        viewModel.setPanelVisible(true)
        // isLive is true when the context has a current live repository, and the mask colour is
        // picked from that flag.
        resourceAdapter?.let { adapter ->
            val isLive = componentContext?.currentLiveRepository() != null
            val backgroundMaskColor = adapter.getBackgroundMaskColor(isLive)
            requireView().findViewById<ConstraintLayout>(R.id.E1).let { itemView ->
                itemView.setRoundedBackground(
                    backgroundMaskColor, adapter.radius
                )
            }
        }

        //初始化pager
        val viewPager2 = requireView().findViewById<ViewPager2>(R.id.R1)
        // Swiping is switched off while the adapter is attached, then enabled unless
        // inputLockedFlow currently holds true. A missing service or flow leaves it enabled. The
        // value is read once here, not observed.
        viewPager2.isUserInputEnabled = false
        viewPager2.adapter = pagerAdapter
        // Keeps up to two pages on each side of the current one alive.
        viewPager2.offscreenPageLimit = 2
        viewPager2.setCurrentItem(0)
        viewPager2.isUserInputEnabled = liveStatusService?.inputLockedFlow?.value != true
        viewPager2.registerOnPageChangeCallback(onPageChangeCallback)

        //设置TabLayout
        val skTabLayout = requireView().findViewById<LiveTempTabLayout>(R.id.P1)
        //item的宽度
        skTabLayout.setItemSize(ViewGroup.LayoutParams.WRAP_CONTENT, 40.dpToPx())

        //item内边距
        skTabLayout.setTabPadding(12.dpToPx())

        //未选中的item字体大小
        skTabLayout.setFontTextSize(16f)

        //设置字体加粗效果
        skTabLayout.setSelectTypeFace(Typeface.DEFAULT_BOLD)

        //没选中的字体颜色
        skTabLayout.setTextColorDef(Color.parseColor("#66FFFFFF"))
        //选中的字体颜色
        skTabLayout.setTextColorSelect(Color.parseColor("#FFFFFF"))

        view.findViewById<ViewPager2>(R.id.R1).setCurrentItem(0)
        //设置选中Item
        skTabLayout.setCurrentItem(0)

        skTabLayout.setTabClickListener(object : LiveTempTabLayout.TabClickListener {
            /**
             * 点击TabItem监听
             */
            override fun onTabClick(tabIdx: Int) {
                // getOrNull ignores a tab index with no matching group. For a valid index, the
                // group's bid is stored as the last choice and the tab name is reported as a
                // module click.
                val group= pagerAdapter.getEffectGroups()?.getOrNull(tabIdx)
                group?.let {
                    getPanelDialogCache()?.setLastChooseGroupBid(it.bid)
                    getStatisticsReport()?.reportModuleClick(pagerAdapter.getTabName(tabIdx))
                }
            }
        })

        // Each emission replaces the adapter's groups (null becomes an empty list) and rebinds the
        // tabs to the pager. It then moves both to the index the cache finds for the last chosen
        // group, or to 0 without a cache. For example, if the remembered group is third in the new
        // list, tabs and pager both go to index 2.
        viewLifecycleScope().launchWhenStarted {
            //监听数据变化
            viewModel.getEffectGroupsFlow().collect {
                pagerAdapter.setEffectGroups(it?.toMutableList() ?: mutableListOf())
                val skTabLayoutInner = view.findViewById<LiveTempTabLayout>(R.id.P1)
                val viewPager = view.findViewById<ViewPager2>(R.id.R1)
                skTabLayoutInner.setupWithViewPager2(viewPager, pagerAdapter::getTabName)
                val groupIdx = getPanelDialogCache()?.findStickIndex(pagerAdapter.getEffectGroups()) ?: 0
                LogHelper.logIntValue(
                    groupIdx, "[stickerEffectGroupListFlow] lastTabIndex:", TAG
                )
                skTabLayoutInner.setCurrentItem(groupIdx)
                view.findViewById<ViewPager2>(R.id.R1)
                    .setCurrentItem(groupIdx)
            }
        }

        viewLifecycleScope().launchWhenResumed {
            // A non-null ready text sticker closes this panel and opens the text input dialog on
            // parentFragmentManager, using the colour variant when the sticker has text colours.
            // stickerSelected is set first so that onDismiss sees it.
            viewModel.readyTextStickerNotify().collect {
                if (it != null) {
                    stickerSelected = true
                    dismiss()
                    if (it.hasTextColors()) {
                        StickerInputDialogFragment.showWithTextColors(
                            parentFragmentManager, it, componentViewModel
                        )
                    } else {
                        StickerInputDialogFragment.showWithoutTextColors(
                            parentFragmentManager, it, componentViewModel
                        )
                    }
                }
            }
        }

        viewLifecycleScope().launchWhenResumed {
            // Tapping the text sticker that is already applied closes the panel and switches the
            // render state into sticker-editing mode, if a render state exists. stickerSelected
            // stays false on this path.
            viewModel.clickTheSameTextSticker().collect {
                if (it != null) {
                    dismiss()
                    componentViewModel?.renderRepositoryState?.value?.let { state ->
                        state.setStickerEditing(true)
                    }
                }
            }
        }
        viewLifecycleScope().launchWhenResumed {
            // dismissAllowingStateLoss is used so that closing does not fail if the fragment's
            // state has already been saved.
            viewModel.applyMultiTextNotify().collect {
                if (it != null) {
                    dismissAllowingStateLoss()
                }
            }
        }
        // When the live status service provides a PK type flow, the panel closes as soon as the
        // type becomes JoyPK while the fragment is resumed.
        liveStatusService?.pkTypeFlow?.let {
            viewLifecycleScope().launchWhenResumed {
                it.collect { type ->
                    if (type == PKType.JoyPK) {
                        dismissAllowingStateLoss()
                    }
                }
            }
        }
        // The loading view is shown only when the current group list is null or empty, and it is
        // hidden after fetchStickerData returns.
        viewLifecycleScope().launch {
            val currentList = viewModel.getEffectGroupsFlow().value
            val loadingManage = if (currentList.isNullOrEmpty()) {
                LoadingManage(requireView().findViewById<ConstraintLayout>(R.id.E1)).apply {
                    showLoading()
                }
            } else null
            viewModel.fetchStickerData()
            loadingManage?.hideLoading()
        }
    }
}

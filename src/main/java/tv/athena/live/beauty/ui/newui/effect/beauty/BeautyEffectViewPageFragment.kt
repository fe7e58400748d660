/*
 * Hosts a beauty-effect panel: a tab strip over a ViewPager2 with swiping turned off, plus two
 * shared EffectSeekBar views, L1 and M1, that every tab reuses. onViewCreated builds the page
 * adapter, works out the start page and registers pageChangeCallback. Each page selection cancels
 * the running progress collectors and then starts the collector for that tab's id: 1 for style
 * filters, 2 for common filters, anything else for face beauty. The Job fields are the shared
 * state, and each collector cancels the job it replaces so that only one flow writes to a bar at a
 * time. Drags on a bar go to the page view model through small lambda factories.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.viewpager2.widget.ViewPager2

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.beauty.utils.setUpProgress
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.common.utils.hasLiveRepositoryFromStatus
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.api.bean.RedPoint
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.core.framewrok.ICommonDataService
import tv.athena.live.beauty.ui.bridge.getBeautyUiConfig
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.data.FilterEffect
import tv.athena.live.beauty.ui.business.effect.effecttips.EffectBubbleTipsManage
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectViewPageViewModel
import tv.athena.live.beauty.ui.newui.effect.source.BeautyViewSource
import tv.athena.live.beauty.ui.newui.effect.source.setBeautyPanelViewSource
import tv.athena.live.beauty.ui.newui.effect.widget.LiveTempTabLayout
import tv.athena.live.beauty.ui.newui.utils.BeautyProgressCache
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.business.effect.toEffectProgress
import tv.athena.live.beauty.ui.business.effect.toProgress
import tv.athena.live.beauty.bean.ModifyType
import android.graphics.drawable.GradientDrawable
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * All constructor arguments are optional. If componentContext or componentViewModel is missing,
 * pageViewModel is null and every pageViewModel?. call in this class does nothing. A
 * targetPosition of -1 means no forced start page.
 */
class BeautyEffectViewPageFragment(
    val viewSource: BeautyViewSource? = null,
    internal val componentContext: BeautyComponentContext? = null,
    internal val componentViewModel: BeautyComponentViewModel? = null,
    private val specificEffects: List<String>? = null,
    private val targetPosition: Int = -1,
    private var customView: View? = null
) : Fragment() {

    private companion object {
        const val TAG = "BeautyEffectViewPageFragment"
    }

    // the view model is only created when both the component context and view model exist
    internal val pageViewModel: BeautyEffectViewPageViewModel? by
        if (componentContext != null && componentViewModel != null) {
            // The view model is built on first access, in this fragment's own viewModelStore. The
            // factory receives the fragment itself.
            createViewModelLazy(
                BeautyEffectViewPageViewModel::class,
                { viewModelStore },
                factoryProducer = { BeautyEffectViewPageViewModelFactory(this) }
            )
        } else {
            LogWrapper.info(
                "CommonExt",
                "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
            )
            // A lazy that already holds null, so later reads of pageViewModel return null without
            // building anything.
            lazyOf(null)
        }

    init {
        LogWrapper.info(TAG, "new instance, source=$viewSource")
    }

    /**
     * Lazy, so the same callback instance is registered with the pager.
     */
    private val pageChangeCallback by lazy {
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(
                pos: Int
            ) {
                // A position outside the adapter's items, or a missing adapter, ends the callback
                // with nothing changed.
                val item = pageAdapter?.items?.getOrNull(pos) ?: return
                //选项卡变化，同步当前选中项到ViewModel
                pageViewModel?.selectedTabIndex = item.id
                componentViewModel?.tabChangeEvents?.tryEmit(tv.athena.live.beauty.component.beauty.api.TabChangeEvent(pos, item.id, item.title))
                // This must run before the new collectors start. Otherwise the previous tab's
                // flows would keep writing progress into the shared bars.
                cancelProgressJobs()
                when (item.id) {
                    1 -> collectStyleFilterFlow()
                    2 -> collectCommonFilterFlow()
                    else -> collectFaceBeautyFlow()
                }
                // This runs for every tab, whatever the branch above. It replaces faceDataJob so
                // that L1's visibility follows beautyEffectUpdating.
                collectSimpleFaceFlow()
            }
        }
    }
    /**
     * Collector for the current tab's effect flow. It is replaced on each tab switch.
     */
    private var progressJob: Job? = null
    /**
     * Collector that pushes makeup strength into a bar.
     */
    private var makeupJob: Job? = null
    /**
     * Collector that pushes filter strength into a bar.
     */
    private var filterJob: Job? = null
    private var filterProgressJob: Job? = null
    /**
     * Collector that toggles L1's visibility from beautyEffectUpdating.
     */
    internal var faceDataJob: Job? = null
    /**
     * Set in onViewCreated. The page callback and observeCustomTab read it.
     */
    internal var pageAdapter: BeautyEffectViewPageAdapter? = null

    init {
        // Runs while the fragment is being constructed, before any view exists. The two init
        // blocks and the property initializers run in declaration order.
        setBeautyPanelViewSource(viewSource)
        LogWrapper.info(TAG, "init source=$viewSource")
    }

    /** A drag on a filter bar sets the filter strength (style-up or common filter). */
    private fun onFilterProgress(isStyle: Boolean): (Int) -> Unit = { progress ->
        viewLifecycleScope.launchWhenResumed {
            pageViewModel?.setFilterProgress(progress.toEffectProgress(), isStyle)
        }
    }

    /** A drag on a makeup bar sets the makeup strength. */
    private fun onMakeUpProgress(): (Int) -> Unit = { progress ->
        viewLifecycleScope.launchWhenResumed {
            pageViewModel?.setCommonFilterProgress(progress.toEffectProgress())
        }
    }

    /** The end of a drag applies (reports) the filter and switches back to beauty mode. */
    private fun onFilterApplied(isStyle: Boolean, isAdjustFilter: Boolean): () -> Unit = {
        pageViewModel?.applyFilter(isStyle, isAdjustFilter)
        componentContext?.commonService?.setBeautyMode(ModifyType.Beauty)
    }

    /**
     * A style filter effect drives both bars at once: filter strength on L1 and makeup strength on
     * M1. Each bar gets its own collector on the same effect.
     */
    private fun handleFilterProgressUI(
        iEffect: FilterEffect.StyleUpEffect.FilterUpEffect
    ) {
        val filterProgress = view?.findViewById<EffectSeekBar>(R.id.L1)
        filterProgress?.apply {

            setUpProgress(onFilterProgress(true), onFilterApplied(true, true))

            val filterName = getString(R.string.h1)
            this.setTitle(filterName)
            this.setSubTile("")
            this.setViewVisible()

            // Cancelling first keeps a repeated emission of the style flow from stacking a second
            // collector on L1.
            filterJob?.cancel()
            filterJob = viewLifecycleScope.launchWhenStarted {
                iEffect.getEffectValueFlow().collect {
                    //确保不发生数值修改时,更新进度条位置
                    setProgress(it.toProgress())
                }
            }

        }

        // The release of the M1 bar calls applyFilter with isAdjustFilter false, which separates
        // it from the filter bar.
        val makeUpProgress = view?.findViewById<EffectSeekBar>(R.id.M1)
        makeUpProgress?.apply {

            setUpProgress(onMakeUpProgress(), onFilterApplied(true, false))

            val makeUpName = getString(R.string.i1)
            this.setTitle(makeUpName)
            this.setSubTile("")
            this.setViewVisible()

            makeupJob?.cancel()
            makeupJob = viewLifecycleScope.launchWhenStarted {
                iEffect.getMakeUpValueFlow().collect {
                    setProgress(it.toProgress())
                }
            }
        }
    }

    /**
     * A makeup-only style effect uses L1 alone. M1 is left in whatever state it already had.
     */
    private fun handleMakeUpProgressUI(
        iEffect: FilterEffect.StyleUpEffect.MakeUpEffect
    ) {
        val progress = view?.findViewById<EffectSeekBar>(R.id.L1)
        progress?.apply {

            setUpProgress(onMakeUpProgress(), onFilterApplied(true, false))

            // This is the only handler that turns the dot rate off.
            setShowDotRate(false)

            val makeUpName = getString(R.string.i1)
            this.setTitle(makeUpName)
            this.setSubTile("")
            this.setViewVisible()

            makeupJob?.cancel()
            makeupJob = viewLifecycleScope.launchWhenStarted {
                iEffect.getValueFlow().collect {
                    setProgress(it.toProgress())
                }
            }
        }
    }

    /**
     * 横屏模式下切换美妆和滤镜的Tab
     */
    private fun handleLandScapeTabs(
        iEffect: FilterEffect.StyleUpEffect.FilterUpEffect
    ) {
        val progress = view?.findViewById<EffectSeekBar>(R.id.L1)
        progress?.apply {
            //显示美妆、滤镜切换Tab控件
            view?.findViewById<TextView>(R.id.E4)?.setViewVisible()
            view?.findViewById<TextView>(R.id.F4)?.setViewVisible()
            //点击切换滤镜美妆到进度条
            view?.findViewById<TextView>(R.id.E4)?.setOnClickListener {
                switchSeekBarMode(this@apply, iEffect, false)
            }

            view?.findViewById<TextView>(R.id.F4)?.setOnClickListener {
                switchSeekBarMode(this@apply, iEffect, true)
            }

            // Simulates a tap on E4, so the bar starts in makeup mode (isFilter false).
            view?.findViewById<TextView>(R.id.E4)?.performClick()
        }
    }

    /**
     * Binds the single seek bar either to the filter progress or to the makeup progress.
     */
    private fun switchSeekBarMode(
        bar: EffectSeekBar,
        iEffect: FilterEffect.StyleUpEffect.FilterUpEffect,
        isFilter: Boolean
    ) {
        if (isFilter) {
            view?.findViewById<TextView>(R.id.E4)?.alpha = 0.5f
            view?.findViewById<TextView>(R.id.F4)?.alpha = 1.0f
            // The bar's tag is null in filter mode and non-null in makeup mode.
            bar.tag = null
            bar.setUpProgress(onFilterProgress(true), onFilterApplied(true, true))
            bar.setTitle("")
            bar.setSubTile("")
            bar.setViewVisible()
            makeupJob?.cancel()
            filterJob?.cancel()
            filterJob = viewLifecycleScope.launchWhenStarted {
                iEffect.getEffectValueFlow().collect {
                    bar.setProgress(it.toProgress())
                }
            }
            return
        }
        // Makeup mode: the mirror image of the branch above. E4 is highlighted and the bar is
        // driven by getMakeUpValueFlow.
        requireView().findViewById<TextView>(R.id.E4).alpha = 1.0f
        requireView().findViewById<TextView>(R.id.F4).alpha = 0.5f
        bar.tag = ""
        bar.setUpProgress(onMakeUpProgress(), onFilterApplied(true, false))
        bar.setTitle("")
        bar.setSubTile("")
        bar.setViewVisible()
        filterJob?.cancel()
        makeupJob?.cancel()
        makeupJob = viewLifecycleScope.launchWhenStarted {
            iEffect.getMakeUpValueFlow().collect {
                bar.setProgress(it.toProgress())
            }
        }
    }

    /**
     * The common-filter counterpart of handleFilterProgressUI. It passes isStyle false to both
     * listeners and binds only L1, because collectCommonFilterFlow has already hidden M1.
     */
    private fun baseFilterUI(filterEffect: FilterEffect.CommonEffect) {
        val filterProgress = view?.findViewById<EffectSeekBar>(R.id.L1)
        filterProgress?.apply {

            this.setUpProgress(onFilterProgress(false), onFilterApplied(false, true))

            val filterName = getString(R.string.h1)
            this.setTitle(filterName)
            this.setSubTile("")
            this.setViewVisible()

            filterJob?.cancel()
            filterJob = viewLifecycleScope.launchWhenStarted {
                filterEffect.getValueFlow().collect {
                    //确保不发生数值修改时,更新进度条位置
                    setProgress(it.toProgress())
                }
            }

        }

        // 不显示调整滤镜美妆ui
    }

    /**
     * If pageViewModel is null, progressJob becomes null and nothing is collected. Each emission
     * rebinds the bars, and any effect type other than the two handled ones is ignored.
     */
    private fun collectStyleFilterFlow() {
        progressJob?.cancel()
        progressJob = pageViewModel?.curStyleFilterEffect?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect { effect ->
                    when (effect) {
                        is FilterEffect.StyleUpEffect.FilterUpEffect -> {
                            // A non-null live repository selects the single-bar toggle layout.
                            if (componentContext?.currentLiveRepository() != null) {
                                handleLandScapeTabs(effect)
                            } else {
                                handleFilterProgressUI(effect)
                            }
                        }
                        is FilterEffect.StyleUpEffect.MakeUpEffect -> {
                            handleMakeUpProgressUI(effect)
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    /**
     * The previous collector is cancelled first, so repeated tab switches leave only one observer
     * on beautyEffectUpdating.
     */
    private fun collectSimpleFaceFlow() {
        faceDataJob?.cancel()
        faceDataJob = pageViewModel?.beautyEffectUpdating?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect { visible ->
                    view?.findViewById<EffectSeekBar>(R.id.L1)?.let {
                        if (visible) it.setViewVisible() else it.setViewGone()
                    }
                }
            }
        }
    }

    /**
     * Hides the E4 and F4 toggles first. Unlike the filter collectors, this one starts only in the
     * resumed state.
     */
    private fun collectFaceBeautyFlow() {
        view?.findViewById<TextView>(R.id.E4)?.setViewGone()
        view?.findViewById<TextView>(R.id.F4)?.setViewGone()
        //切换美颜时。取消load、重新load，开启新协程
        progressJob?.cancel()
        progressJob = viewLifecycleScope.launchWhenResumed {
            pageViewModel?.curEditEffectItem?.collect { item ->
                view?.findViewById<EffectSeekBar>(R.id.L1)?.apply {
                    // A null edit item hides the bar and skips the listener setup.
                    if (item == null) { setViewGone(); return@apply }
                    // Dragging updates the parameter of the face item being edited. Releasing the
                    // bar calls endEditItemOnChange.
                    setUpProgress({ progress ->
                        viewLifecycleScope.launchWhenResumed {
                            pageViewModel?.changeCurEditFaceBeautyParamProgress(progress.toEffectProgress())
                        }
                    }, { pageViewModel?.endEditItemOnChange() })
                    setViewVisible()
                    // The item's stored percentage sets the bar position, so reopening an item
                    // shows its last value.
                    setProgress(item.curPercent.toProgress())
                }
            }
        }
        //隐藏美妆调整框
        view?.findViewById<EffectSeekBar>(R.id.M1)?.setViewGone()
    }

    /**
     * Nulls the fields as well as cancelling them, so a later ?.cancel() on them does nothing.
     */
    private fun cancelProgressJobs() {
        progressJob?.cancel()
        progressJob = null
        cancelMakeUpJobOnly()
        cancelFilterJob()
    }

    private fun cancelMakeUpJobOnly() {
        makeupJob?.cancel()
        makeupJob = null
    }

    private fun cancelFilterJob() {
        filterJob?.cancel()
        filterJob = null
        filterProgressJob?.cancel()
        filterProgressJob = null
    }

    /**
     * 公共滤镜流程、可连续更新数据
     */
    private fun collectCommonFilterFlow() {
        view?.findViewById<EffectSeekBar>(R.id.M1)?.setViewGone()
        view?.findViewById<TextView>(R.id.E4)?.setViewGone()
        view?.findViewById<TextView>(R.id.F4)?.setViewGone()
        //切换美颜时。取消load、重新load，开启新协程
        progressJob?.cancel()
        progressJob = pageViewModel?.curCommonFilterEffect?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect {
                    it?.let { baseFilterUI(it) }
                }
            }
        }
    }

    /**
     * Reads a one-time value from the cache flow without subscribing to it.
     */
    private fun queryProgressCache(): BeautyProgressCache? =
        componentViewModel?.getBeautyProgressCacheFlow()?.value

    /**
     * This helper and the three below return null whenever componentContext is null.
     */
    private fun getCommonDataService(): ICommonDataService? {
        return componentContext?.getCommonService()?.getCommonDataService()
    }

    private fun getEffectDataApi(): ICoreEffectDataApi? {
        return componentContext?.coreEffectDataApi
    }

    private fun getBubbleTipsManage(): EffectBubbleTipsManage? {
        return componentContext?.getCommonService()?.getEffectBubbleTipsManager()
    }

    private fun getResourceAdapter(): ResourceAdapter? {
        return componentContext?.getCommonService()?.getResourceAdapter()
    }

    /**
     * Only tab ids 1 and 2 can carry a red point.
     */
    private fun redPointOf(id: Int): RedPoint? {
        return when (id) {
            1 -> RedPoint.STYLE_MAKEUP_FILTER
            2 -> RedPoint.STYLE_COMMON_FILTER
            else -> null
        }
    }

    /**
     * getBeautyUiConfig().useNewLayout() chooses the layout. attachToRoot is false because the
     * fragment machinery attaches the view.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return if (getBeautyUiConfig().useNewLayout()) {
            inflater.inflate(R.layout.G, container, false)
        } else {
            inflater.inflate(R.layout.D, container, false)
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // The order below matters: theme the bars, notify the view model, build the adapter, pick
        // the start page, wire the pager and tabs, then set up the extra controls.
        super.onViewCreated(view, savedInstanceState)
        componentContext?.getCommonService()?.getLiveStatusService()?.hasLiveRepositoryFromStatus()
        // background resource
        val resourceAdapter = getResourceAdapter()
        if (resourceAdapter != null) {
            LogWrapper.info(
                TAG,
                "onViewCreated " + "backgroundColor = ${resourceAdapter.backgroundColor}"
            )
            // A configured colour of 0 counts as unset: the layout's own background stays.
            if (resourceAdapter.backgroundColor != 0) {
                view.findViewById<ConstraintLayout>(R.id.F1).background = GradientDrawable().apply {
                    setColor(resourceAdapter.backgroundColor)
                    cornerRadius = resourceAdapter.radius
                }
            }
            view.findViewById<EffectSeekBar>(R.id.L1)?.apply {
                setProgressColor(resourceAdapter.getThemeColor())
            }
            view.findViewById<EffectSeekBar>(R.id.M1)?.apply {
                setProgressColor(resourceAdapter.getThemeColor())
            }
        }
        // Paired with the false reported in onDestroy.
        pageViewModel?.onPanelVisibilityChanged(true)
        pageViewModel?.updateEffectListConfig(viewLifecycleScope)
        // The A1 frame is clickable only while beautyEffectUpdating is true. Its click reloads the
        // face effects.
        viewLifecycleScope.launchWhenStarted {
            pageViewModel?.beautyEffectUpdating?.collect { enable ->
                this@BeautyEffectViewPageFragment.view?.findViewById<FrameLayout>(R.id.A1)?.isEnabled = enable
            }
        }
        val effectAdapter = BeautyEffectViewPageAdapter(
            this,
            componentContext,
            componentViewModel,
            specificEffects
        )
        pageAdapter = effectAdapter
        //解决有些情况下缓存的默认面板没有的情况， 如全局默认面板的设置
        val index = getCommonDataService()?.channelConfig
            ?.beautyEffectPanelDefaultIndex
        // The configured index is a position, clamped to the last item. With 3 items and an index
        // of 5, lastItemIndex is 2 and the id of items[2] is used. With an index of 1, the id of
        // items[1] is used. With no items, getOrNull(-1) gives null and the result is 0.
        val defaultIndex = if (index != null) {
            val lastItemIndex = effectAdapter.items.size - 1
            if (lastItemIndex < index) {
                effectAdapter.items.getOrNull(lastItemIndex)?.id ?: 0
            } else {
                effectAdapter.items.getOrNull(index)?.id ?: 0
            }
        } else {
            0
        }
        // The cache receives a tab id here, not a position.
        componentViewModel?.getPanelDialogCache()?.injectBeautyDefaultId(defaultIndex)

        // A cached position restores the last tab. A targetPosition other than -1 overrides it.
        var lastPageIndex = componentViewModel?.getPanelDialogCache()?.indexOfBeautyItem(effectAdapter.items) ?: 0

        if (targetPosition != -1) {
            lastPageIndex = targetPosition
        }
        LogWrapper.info(
            TAG,
            "[onViewCreated2] lastIndex:${lastPageIndex}, defaultId:${defaultIndex}, defaultIndex:${index}, item.size:${effectAdapter.items.size}"
        )
        view.findViewById<ViewPager2>(R.id.D1).apply {
            // disable swap!
            isUserInputEnabled = false
            adapter = effectAdapter
            //setOffscreenPageLimit 的最小设置值为1。所以当itemcount为0时，需要特殊处理，设置成-1，让其重新调整大小
            val itemCount = effectAdapter.itemCount
            if (itemCount > 0) {
                // With the limit equal to the item count, every page is kept built once it is
                // created.
                offscreenPageLimit = itemCount
            } else {
                offscreenPageLimit = ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT
            }

            // callback
            registerOnPageChangeCallback(pageChangeCallback)
            // select last page
            setCurrentItem(lastPageIndex)
        }
        // Stores the start page's item id directly, or 0 when lastPageIndex is out of range.
        pageViewModel?.selectedTabIndex = effectAdapter.items.getOrNull(lastPageIndex)?.id ?: 0
        view.findViewById<LiveTempTabLayout>(R.id.C1).apply {
            this.setItemSize(ViewGroup.LayoutParams.WRAP_CONTENT, 40.dpToPx())
            this.setTabPadding(12.dpToPx())
            this.setSelectTypeFace(Typeface.DEFAULT_BOLD)
            this.setupWithViewPager2(view.findViewById<ViewPager2>(R.id.D1)) { position ->
                effectAdapter.items.getOrNull(position)?.title ?: ""
            }
            this.setFontTextSize(16f)
            // 0x66 alpha gives semi-transparent white for unselected tabs. Selected tabs use
            // opaque white.
            this.setTextColorDef(Color.parseColor("#66FFFFFF"))
            this.setTextColorSelect(Color.parseColor("#FFFFFF"))
        }.also { tabLayout ->
            view.findViewById<ViewPager2>(R.id.D1)
                .setCurrentItem(lastPageIndex)
            tabLayout.setCurrentItem(lastPageIndex)
            // redPoint is captured per tab and set only when that point is currently shown. A tab
            // without a shown point skips the clearing step on click.
            effectAdapter.items.forEachIndexed { index, item ->
                var redPoint: RedPoint? = null
                redPointOf(item.id)?.let { point ->
                    if (getEffectDataApi()?.isRedPointShown(point) == true) {
                        tabLayout.setTipViewVisible(index, com.yy.dorlania.R.drawable.beauty_tab_red_point, 0, 0)
                        redPoint = point
                    }
                }

                // A click clears the stored red point and hides its marker, then jumps to the page
                // without animation.
                tabLayout.setExtClickListener(index, object : LiveTempTabLayout.ExtClickListener { override fun onClick() {
                    LogWrapper.info(TAG, "click ${item.title} $index")
                    redPoint?.let { point ->
                        getEffectDataApi()?.updateRedPoint(point, false)
                        tabLayout.setTipViewGone(index)
                    }
                    this@BeautyEffectViewPageFragment.view
                        ?.findViewById<ViewPager2>(R.id.D1)?.setCurrentItem(index, false)
                } })
            }
        }

        // 100 ms later the start page is selected again in both the pager and the tab strip. If
        // the view is gone by then, this.view is null and nothing happens.
        view.findViewById<ViewPager2>(R.id.D1)
            .postDelayed(
                {
                    LogWrapper.info(TAG, "ent_beauty_effect_vp post lastIndex:$lastPageIndex")
                    this.view?.findViewById<ViewPager2>(R.id.D1)?.setCurrentItem(lastPageIndex, false)
                    this.view?.findViewById<LiveTempTabLayout>(R.id.C1)?.setCurrentItem(lastPageIndex)
                },
                100
            )
        view.findViewById<FrameLayout>(R.id.A1).setOnClickListener {
            viewLifecycleScope.launchWhenResumed {
                pageViewModel?.reloadFaceEffects()
            }
        }

        // 首先隐藏seekbar
        view.findViewById<EffectSeekBar>(R.id.L1)?.setViewGone()
        view.findViewById<EffectSeekBar>(R.id.M1)?.setViewGone()
        // 兼容BDG代码
        if (componentContext?.getLiveBeautyConfig()?.beautyMode != BeautyMode.BDGASSIST) {
            componentViewModel?.newBeautyStateFlow?.also {
                viewLifecycleScope.launchWhenStarted {
                    it.collect { selected ->
                        this@BeautyEffectViewPageFragment.view
                            ?.findViewById<TextView>(R.id.E1)?.isSelected = selected
                    }
                }
            }

            view.findViewById<TextView>(R.id.E1)?.setOnClickListener {
                // In offline mode the click only shows a toast and leaves the state unchanged.
                if (getEffectDataApi()?.isBeautyDataOfflineMode() == true) {
                    getToastService().showToast(getString(R.string.k1))
                    return@setOnClickListener
                }
                // The state is read at click time, and the opposite value is sent to
                // switchNewBeautyState.
                val selected = it.isSelected
                viewLifecycleScope.launch {
                    componentViewModel?.switchNewBeautyState(!selected)
                }
            }
            // After 100 ms the tip is shown only if the switch is off, and completion is recorded
            // when the tip calls back. If the switch is already on, completion is recorded at
            // once.
            if (getBubbleTipsManage()?.shouldShowBeautyTipSwitch() == true) {
                view.findViewById<TextView>(R.id.E1)?.postDelayed({
                    this.view?.findViewById<TextView>(R.id.E1)?.let { switchView ->
                        val selected = componentViewModel?.newBeautyStateFlow?.value ?: false
                        if (!selected) {
                            componentViewModel?.getTip()?.showBeautyTip(
                                switchView.context,
                                switchView
                            ) {
                                getBubbleTipsManage()?.recordSwitchBubbleTipsFinish()
                            }
                        } else {
                            getBubbleTipsManage()?.recordSwitchBubbleTipsFinish()
                        }
                    }
                }, 100)
            }
        } else {
            view.findViewById<TextView>(R.id.E1)?.setViewGone()
        }

        // 拦截区域的点击
        view.findViewById<ConstraintLayout>(R.id.n2)?.setOnClickListener {
            // do nothing.
        }

        observeCustomTab()

        // The custom view is detached from any previous parent before being added. The
        // indexOfChild check keeps it from being added to e1 twice.
        customView?.let {
            LogWrapper.info(TAG, "add customView")
            (it.parent as? ViewGroup)?.removeView(it)
            view.findViewById<FrameLayout>(R.id.e1)?.let { frameLayout ->
                if (frameLayout.indexOfChild(it) == -1) {
                    view.findViewById<FrameLayout>(R.id.e1)?.addView(it)
                }
            }
        }
    }

    /**
     * Each emitted config adds a tab to the adapter. Collection runs only while the view is
     * resumed.
     */
    private fun observeCustomTab() {
        componentViewModel?.getCustomTabConfigFlow()?.let { flow ->
            viewLifecycleScope.launchWhenResumed {
                flow.collect { config ->
                    pageAdapter?.addCustomTab(config)
                }
            }
        }
    }

    /**
     * This is reported in onDestroy, not onDestroyView, so the panel counts as hidden only when
     * the fragment itself is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        LogWrapper.info(TAG, "onDestroy ${this.hashCode()}")
        pageViewModel?.onPanelVisibilityChanged(false)
    }

}

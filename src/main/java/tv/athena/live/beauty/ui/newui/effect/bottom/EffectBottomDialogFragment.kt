/*
 * Shows a dialog listing entry items, each built from an ItemWrapper, and passes a tap to that
 * wrapper's click handler along with a PanelShowParams that carries the fragment manager and the
 * reload flag. The view model, config, tip helper and resource adapter all come from the component
 * manager's componentContext. With a null manager the view model is null, so onViewCreated sets up
 * nothing. onStart picks the window style and size by orientation. onViewCreated marks the dialog
 * as shown, styles the root, fills the list and its red points, then calls reloadData, and
 * onDismiss runs the callback and clears the shown state.
 */
package tv.athena.live.beauty.ui.newui.effect.bottom

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import tv.athena.live.beauty.component.common.BeautyComponentManager
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.effect.ICoreEffectDataApi
import tv.athena.live.beauty.ui.ItemWrapper
import tv.athena.live.beauty.ui.api.PanelShowParams
import com.yy.dorlania.R
import tv.athena.live.beauty.ui.bridge.getCommonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.bottom.EffectBottomItemViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.effect.widget.HorizontalSpaceItemDecoration
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.dpToPx
import tv.athena.live.beauty.ui.newui.utils.getBackgroundMaskColor
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setAsLiveLandscapeDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setRoundedBackground
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.utils.getDefaultSharedPreferences
import tv.athena.live.beauty.component.common.effectBubbleTipsManager
import tv.athena.live.beauty.component.common.resourceAdapter
import tv.athena.live.beauty.component.common.statisticsReportProvider

/**
 * When items is null, no list is built and reloadData is never called.
 * isReloadIfNecessaryDataUnready goes into every PanelShowParams, turns on the status listener and
 * is passed to reloadData.
 */
class EffectBottomDialogFragment(
    private val componentManager: BeautyComponentManager? = null,
    private val dismissCallback: ((Fragment) -> Unit)? = null,
    private val isReloadIfNecessaryDataUnready: Boolean = false,
    private val items: List<ItemWrapper>? = null
) : NoTitleDialogFragment() {

    init {
        LogWrapper.info(TAG, "EffectBottomDialogFragment.init")
    }

    // Without a component manager there is no view model at all
    private val itemViewModel: EffectBottomItemViewModel? by run {
        // This is resolved on the first read of the lazy. The view model lives in the host
        // activity's store when one is attached, and falls back to this fragment's own store
        // otherwise. An existing instance in that store is reused instead of built again.
        val ownerProducer: () -> ViewModelStoreOwner = { activity ?: this@EffectBottomDialogFragment }
        if (componentManager != null) {
            createViewModelLazy(
                EffectBottomItemViewModel::class,
                { ownerProducer().viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // The store calls this only when it holds no instance yet. The !!
                            // cannot fail, because this branch runs only for a non-null
                            // componentManager and that property is a constructor val.
                            return EffectBottomItemViewModel(componentManager!!.componentContext) as T
                        }
                    }
                }
            )
        } else {
            LogWrapper.warn(
                "CommonExt",
                "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel"
            )
            // Keeps the delegate's type, so every use of itemViewModel goes through ?. and does
            // nothing when the manager is missing.
            lazyOf(null)
        }
    }

    /**
     * Built on first use and may receive a null context when there is no component manager.
     */
    private val beautyTipUtil by lazy { BottomBeautyTipUtil(componentManager?.componentContext) }

    private fun getEffectDataApi(): ICoreEffectDataApi? = componentManager?.componentContext?.coreEffectDataApi

    private fun getLiveBeautyConfig(): ILiveBeautyConfig? = componentManager?.componentContext?.liveBeautyConfig

    private fun getBottomBeautyTipUtil(): BottomBeautyTipUtil {
        return beautyTipUtil
    }

    private fun getResourceAdapter(): ResourceAdapter? {
        return componentManager?.componentContext?.commonService?.resourceAdapter
    }

    /**
     * Maps each wrapper to an EffectBottomItem in the same order and returns an empty list for
     * null items. The click listener and the red-point loop rely on that order because they index
     * items by adapter position. isEnabled is read once, at build time. Each call makes new
     * objects, so flags set on the adapter's copies do not appear in later results.
     */
    private fun buildBottomItems(): List<EffectBottomItem> {
        val result = mutableListOf<EffectBottomItem>()
        LogWrapper.info(TAG, "needModules: items=$items")

        items?.forEach {
            result.add(
                EffectBottomItem(
                    it.text,
                    it.iconId,
                    it.clickHandler.isEnabled(),
                    it.tag,
                ) { fragmentManager ->
                    val panelShowParams = PanelShowParams(fragmentManager, isReloadIfNecessaryDataUnready)
                    // The handler's result becomes clickResult in the item click listener, where
                    // it decides whether the dialog dismisses.
                    it.clickHandler.onClick(panelShowParams)
                }
            )
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        LogWrapper.info(TAG, "onCreateView: isLandScape=${getCommonSingleService().isLandScape()}")
        // Both layouts are expected to define bui_root_view, bui_recycler_view and
        // bui_outer_layout, because onStart and onViewCreated look those ids up without checking
        // which layout was inflated.
        return if (getCommonSingleService().isLandScape()) {
            inflater.inflate(R.layout.bui_effect_bottom_dialog_landscape, container, false)
        } else {
            inflater.inflate(R.layout.bui_effect_bottom_dialog, container, false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "onDismiss:${this.hashCode()}")
        // The callback runs before the view model is told the dialog is gone.
        dismissCallback?.invoke(this)
        // This pairs with `updateDialogShow(true)` in `onViewCreated`.
        itemViewModel?.updateDialogShow(false)
    }

    override fun onStart() {
        super.onStart()
        LogWrapper.info(TAG, "onStart, isLandScape=${getCommonSingleService().isLandScape()}")
        if (getCommonSingleService().isLandScape()) {
            setAsLiveLandscapeDialogStyle(getLiveBeautyConfig()?.landscapeDialogAnimationStyle) {
                view?.findViewById<ConstraintLayout>(R.id.bui_root_view)?.let { layout ->
                    layout.layoutParams = layout.layoutParams.apply {
                        // The dp values cancel out, leaving 300/375 = 0.8 of the screen height.
                        // For example, a screen height of 1080 px gives a root width of 864 px.
                        width = (((300.dpToPx() * 1f) / 375.dpToPx()) * getScreenHeight()).toInt()
                    }
                }
                width = ViewGroup.LayoutParams.MATCH_PARENT
                height = ViewGroup.LayoutParams.MATCH_PARENT
                dialog?.window?.apply {
                    decorView.systemUiVisibility = (//设置系统UI元素的可见性
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION //隐藏虚拟按键
                            or View.SYSTEM_UI_FLAG_FULLSCREEN //全屏
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION//Activity的主窗体总是按照全屏的大小来布局，但是虚拟导航键的存在依然隐藏窗体
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)//Activity的主窗体总是按照全屏的大小来布局，而屏幕的非内容区域可能会显示系统的窗体
                }
            }
        } else {
            // Portrait uses the bottom style and needs no extra sizing.
            setAsLiveBottomDialogStyle(getLiveBeautyConfig()?.bottomDialogAnimationStyle) {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated:${this.hashCode()}")
        itemViewModel?.apply {
            // Marked as shown here and cleared in onDismiss, so both must stay paired.
            updateDialogShow(true)
            PanelHideEventUtils.setHideEventListener(componentManager?.componentContext?.commonService, this@EffectBottomDialogFragment)
            LogWrapper.info(TAG, "[onViewCreated] isReloadIfNecessaryDataUnready:$isReloadIfNecessaryDataUnready")
            getResourceAdapter()?.let { adapter ->
                val isBackgroundMaskColorNotNull =
                    componentManager?.componentContext?.let { it.currentLiveRepository() } != null
                // The flag is true only when a current live repository exists, and it selects
                // which mask colour the adapter returns for the rounded background.
                val bgColor = adapter.getBackgroundMaskColor(isBackgroundMaskColorNotNull)
                requireView().findViewById<ConstraintLayout>(R.id.bui_root_view).setRoundedBackground(
                    bgColor,
                    adapter.radius
                )
            }
            // The listener is bound to the view lifecycle scope, so it ends when this view is
            // destroyed.
            if (isReloadIfNecessaryDataUnready) {
                EffectConfigUtils.setStatusListener(
                    (this@EffectBottomDialogFragment).viewLifecycleScope(),
                    this@EffectBottomDialogFragment,
                    componentManager?.componentContext
                )
            }
            if (items != null) {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.bui_recycler_view)
                val layoutManager = if (getCommonSingleService().isLandScape()) {
                    // Landscape shows a 4-column grid. Portrait shows a horizontal row with 25dp
                    // gaps. Each view creation brings a new RecyclerView, so the decoration is not
                    // stacked.
                    GridLayoutManager(recyclerView.context, 4)
                } else {
                    LinearLayoutManager(recyclerView.context, RecyclerView.HORIZONTAL, false).also {
                        recyclerView.addItemDecoration(HorizontalSpaceItemDecoration(25.dpToPx()))
                    }
                }
                recyclerView.layoutManager = layoutManager
                recyclerView.setHasFixedSize(true)
                val itemAdapter = EffectBottomItemAdapter(getBottomBeautyTipUtil()).also {
                    it.items = buildBottomItems().toList()
                    // Taps are dropped once state is saved, so the handler is never run with a
                    // fragment manager after that point. A dismiss happens only for an enabled
                    // item whose handler returned true.
                    it.setItemClickListener { position, item ->
                        if (childFragmentManager.isStateSaved) {
                            return@setItemClickListener
                        }
                        val manager = requireFragmentManager()
                        val clickResult = item.onItemClick.invoke(manager)
                        LogWrapper.info(TAG, "item:${item.name}, clickResult:$clickResult")
                        if (item.isEnable && clickResult) {
                            dismiss()
                        }
                        // A red point is cleared in three places: the in-memory flag, the data api
                        // through updateRedPoint, and, for matting, a preference. The preference
                        // is the same key checked when the list is filled, so the matting dot
                        // stays hidden in later dialogs.
                        if (item.needShowRedPoint) {
                            item.needShowRedPoint = false
                            items[position].redPoint?.let { redPointInfo ->
                                getEffectDataApi()?.updateRedPoint(redPointInfo, false)
                            }
                            if (item.sbField == "matting") {
                                getDefaultSharedPreferences().edit()
                                    .putBoolean("sp_kay_has_show_matting_red_dot", true)
                                    .apply()
                            }
                        }
                        // Reports which of three fixed entries was tapped, as code "1", "2" or
                        // "3", by matching the display name. Any other name reports nothing.
                        when (item.name) {
                            "美颜" -> {
                                componentManager?.componentContext?.commonService?.statisticsReportProvider?.firstPanelClick("1")
                            }
                            "特效" -> {
                                componentManager?.componentContext?.commonService?.statisticsReportProvider?.firstPanelClick("2")
                            }
                            "手势魔法" -> {
                                componentManager?.componentContext?.commonService?.statisticsReportProvider?.firstPanelClick("3")
                            }
                        }
                        // Redraws the tapped item so a cleared red point disappears, even when the
                        // dialog is already dismissing.
                        it.notifyItemChanged(position)
                    }
                }
                // Assumes items and the adapter list have the same size and order. An item gets a
                // dot when the data api reports its red point as shown, or when it is tagged
                // matting and the preference is still false. For example, with three items where
                // the second is matting and unseen, only index 1 gets a dot.
                for (index in itemAdapter.items.indices) {
                    items[index].redPoint?.let { redPointInfo ->
                        getEffectDataApi()?.takeIf { it.isRedPointShown(redPointInfo) }?.let {
                            itemAdapter.items[index].needShowRedPoint = true
                        }
                    }
                    if (items[index].tag == "matting" &&
                        !getDefaultSharedPreferences().getBoolean("sp_kay_has_show_matting_red_dot", false)
                    ) {
                        itemAdapter.items[index].needShowRedPoint = true
                    }
                }
                itemAdapter.notifyItemChanged(0)
                recyclerView.adapter = itemAdapter
                // Runs only when the tips manager allows the emoji merge tip. It waits for the
                // view lifecycle to reach created, then passes a freshly built item list and the
                // recycler's layout manager so the util can place the tip.
                componentManager?.componentContext?.commonService?.effectBubbleTipsManager?.run {
                    if (shouldShowEmojiMergeTip()) {
                        (this@EffectBottomDialogFragment).viewLifecycleScope().launchWhenCreated {
                            getBottomBeautyTipUtil().showBodyEffectTip(
                                requireContext(),
                                buildBottomItems(),
                                requireView().findViewById<RecyclerView>(R.id.bui_recycler_view).layoutManager
                            )
                        }
                    }
                }
                // A tap on the area around the panel closes the dialog, even if state has already
                // been saved.
                requireView().findViewById<ConstraintLayout>(R.id.bui_outer_layout).setOnClickListener {
                    dismissAllowingStateLoss()
                }
                // Runs last, after the adapter is attached, and only when items were supplied.
                reloadData(isReloadIfNecessaryDataUnready)
            }
        }
    }

    companion object {
        /**
         * Used as the log tag for every message from this fragment except the null view model
         * warning.
         */
        private const val TAG = "EffectBottomDialogFragment"
    }
}

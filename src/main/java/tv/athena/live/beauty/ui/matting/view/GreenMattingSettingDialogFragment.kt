/*
 * A bottom dialog for green-screen matting settings: a horizontal list of items comes from the
 * setting view model, and a seek bar edits the parameter value of the selected item. onViewCreated
 * wires everything in a fixed order: the list adapter, theming, click listeners, view model setup,
 * the list collector and then the selection collector. The dialog reports its state through the
 * common service's mutableFlagFlow: true when the view is created, null after a confirmed dismiss,
 * and false after any other dismiss. While an item with an effect is selected, the effect's topic
 * name is pushed into the repository's bgPathFlow, and on dismiss that flow is cleared. Each
 * coroutine here is started with launchWhenResumed in the view lifecycle scope.
 */
package tv.athena.live.beauty.ui.matting.view

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collect
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.component.common.widget.EffectSeekBar
import tv.athena.live.beauty.component.matting.MattingComponentViewModel
import tv.athena.live.beauty.component.matting.R
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.getCommonDialogService
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.business.effect.progressToValue
import tv.athena.live.beauty.ui.business.effect.valueToProgress
import tv.athena.live.beauty.ui.matting.model.getSafeFaceDelValue
import tv.athena.live.beauty.ui.matting.model.greenmatting.GreenMattingCommonItem
import tv.athena.live.beauty.ui.matting.view.list.GreenMattingSettingAdapter
import tv.athena.live.beauty.ui.matting.viewmodel.GreenMattingSettingViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.dialog.ConfirmDialogBuilder
import tv.athena.live.beauty.ui.newui.utils.getBackgroundMaskColor
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setRoundedBackground
import tv.athena.live.beauty.ui.newui.utils.setViewInvisible
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.mutableFlagFlow
import tv.athena.live.beauty.component.common.resourceAdapter
import tv.athena.live.beauty.ui.focus.progressToValue
import tv.athena.live.beauty.ui.focus.valueToProgress

/**
 * params is handed back to showPanel after a confirmed save, and isOpenTakeColor becomes the
 * setting view model's secondLevel before initData runs.
 */
class GreenMattingSettingDialogFragment(
    private val params: PanelShowParams?,
    private val beautyComponentContext: BeautyComponentContext? = null,
    private val componentViewModel: MattingComponentViewModel? = null,
    private val isOpenTakeColor: Boolean
) : NoTitleDialogFragment() {

    companion object {
        private const val TAG = "green==GreenMattingSettingDialogFragment"
    }

    /**
     * Set only by the save listener and reset in onCreateView; onDismiss reads it to choose
     * between emitting null and false.
     */
    private var isConfirmed: Boolean = false

    // Without a component context or matting view model there is no setting view model
    private val settingViewModel: GreenMattingSettingViewModel? by
        if (beautyComponentContext != null && componentViewModel != null) {
            // The factory runs only on this branch, where both constructor values were checked as
            // non-null, so the !! casts inside cannot throw.
            createViewModelLazy(
                GreenMattingSettingViewModel::class,
                { viewModelStore },
                factoryProducer = {
                    object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            return GreenMattingSettingViewModel(
                                beautyComponentContext!!,
                                componentViewModel!!
                            ) as T
                        }
                    }
                }
            )
        } else {
            LogWrapper.warn(
                "CommonExt",
                "[createNullableViewModel] fragment:" + javaClass.canonicalName + " null viewModel"
            )
            object : Lazy<GreenMattingSettingViewModel?> {
                override val value: GreenMattingSettingViewModel?
                    get() = null

                override fun isInitialized(): Boolean = true
            }
        }

    private fun getResourceAdapter(): ResourceAdapter? {
        return beautyComponentContext?.commonService?.resourceAdapter
    }

    /**
     * isConfirmed is set before dismissAllowingStateLoss so that onDismiss sees the save and emits
     * null instead of false; the panel is then reopened only when params is non-null.
     */
    private val clickListenerSaveClick: (view: View) -> Unit = {
        isConfirmed = true
        dismissAllowingStateLoss()
        params?.let {
            componentViewModel?.showPanel(it)
        }
    }

    /**
     * A null anywhere in the repository or switch chain counts as disabled, so the user sees the
     * toast instead of the reset prompt.
     */
    private val clickListenerResetClick: (view: View) -> Unit = {
        val isGreenMattingEnabled = componentViewModel?.greenMattingRepoFlow?.value?.switchInfoFlow?.value?.isEnabled == true
        if (isGreenMattingEnabled) {
            resetGreenMattingSetting()
        } else {
            getToastService().showToast(getString(R.string.q0))
        }
    }

    private var adapter: GreenMattingSettingAdapter? = null

    private fun bindClickListeners() {
        requireView().findViewById<LinearLayout>(R.id.K1).setOnClickListener(clickListenerSaveClick)
        requireView().findViewById<FrameLayout>(R.id.I1).setOnClickListener(clickListenerResetClick)
    }

    /**
     * The adapter is attached before any items arrive, and each emission of displayItems replaces
     * the adapter's items.
     */
    private fun initRecyclerView() {
        requireView().findViewById<RecyclerView>(R.id.H1).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.H1).adapter = adapter
        viewLifecycleScope().launchWhenResumed {
            requireSettingViewModel()?.displayItems?.collect {
                adapter?.setItems(it)
            }
        }
    }

    /**
     * secondLevel is assigned before initData(), so initData already runs with it set;
     * onDataRefreshed redraws the whole list instead of single rows.
     */
    private fun initViewModel() {
        requireSettingViewModel()?.apply {
            onDataRefreshed = {
                adapter?.notifyDataSetChanged()
            }
            secondLevel = isOpenTakeColor
            initData()
        }
    }

    private fun resetGreenMattingSetting() {
        LogWrapper.info(TAG, "resetGreenMattingSetting: click reset")
        // showConfirmDialog suspends until the user answers and returns true only on confirm; a
        // confirmed reset hides the seek bar and redraws the list, so no stale value is left on
        // screen.
        viewLifecycleScope().launchWhenResumed {
            val showConfirmDialog = getCommonDialogService().showConfirmDialog(
                childFragmentManager,
                ConfirmDialogBuilder(getString(R.string.k0)).apply {
                    confirmText = getString(R.string.T)
                    getResourceAdapter()?.let { confirmColor = it.getThemeColor() }
                    cancelText = getString(R.string.W)
                    cancelColor = (
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.Q
                        )
                    )
                })
            if (showConfirmDialog) {
                LogWrapper.info(TAG, "resetGreenMattingSetting: click reset. click confirm")
                requireSettingViewModel()?.resetGreenMattingSetting()
                view?.findViewById<EffectSeekBar>(R.id.J1)?.setViewInvisible()
                adapter?.notifyDataSetChanged()
            } else {
                LogWrapper.info(TAG, "resetGreenMattingSetting: click reset. click cancel")
            }
        }
    }

    private fun updateSeekBar() {
        // Shared by every listener created below: it is true only between onStartTracking and
        // onStopTracking, so progress changes reported outside a drag never reach
        // updateMattingParams.
        var isChangeBySelf = false
        viewLifecycleScope().launchWhenResumed {
            // Runs on each new selection; a selection that is not a GreenMattingCommonItem, or one
            // with no effect, falls to the run block, which hides the seek bar and clears
            // bgPathFlow.
            requireSettingViewModel()?.selectedItem?.collect { newItem ->
                (newItem as? GreenMattingCommonItem)?.effect?.let { effect ->
                    view?.findViewById<EffectSeekBar>(R.id.J1)?.setTitle("")
                    view?.findViewById<EffectSeekBar>(R.id.J1)?.setViewVisible()
                    componentViewModel?.greenMattingRepoFlow?.value?.bgPathFlow?.tryEmit(effect.topicName)
                    // The bar's range is the effect's max and min values converted through
                    // valueToProgress with showMultiplicand, so progress lives on the bar's scale,
                    // not the effect's.
                    view?.findViewById<EffectSeekBar>(R.id.J1)?.setMaxAndMin(
                        valueToProgress(
                            effect.maxValue, effect.showMultiplicand
                        ), valueToProgress(
                            effect.minValue, effect.showMultiplicand
                        )
                    )
                    val topicName = effect.topicName
                    val topicType = effect.topicType
                    if (topicName != null && topicType != null) {
                        // The stored parameter wins over the default; if no parameter is found or
                        // its curValue does not parse, for example "abc" giving null from
                        // toFloatOrNull, getSafeFaceDelValue() is shown instead.
                        val newValueFromSet = componentViewModel?.greenMattingRepoFlow?.value?.findGreenMattingParam(
                            topicName, topicType
                        )
                        val newValue = newValueFromSet?.curValue?.toFloatOrNull()
                            ?: effect.getSafeFaceDelValue()
                        view?.findViewById<EffectSeekBar>(R.id.J1)?.setProgress(
                            valueToProgress(newValue, effect.showMultiplicand))
                    } else {
                        view?.findViewById<EffectSeekBar>(R.id.J1)?.setProgress(
                            valueToProgress(effect.getSafeFaceDelValue(), effect.showMultiplicand))
                    }
                    // A new listener is set on each selection, and it captures that selection's
                    // effect and item, so drags write to the item that is selected at that moment.
                    view?.findViewById<EffectSeekBar>(R.id.J1)?.setProgressChangeListener(object :
                        EffectSeekBar.OnProgressChangeListener {
                        override fun onStartTracking(progress: Int) {
                            isChangeBySelf = true
                        }

                        override fun onStopTracking() {
                            isChangeBySelf = false
                        }

                        override fun onProgressChange(progress: Int) {
                            if (isChangeBySelf) {
                                var newValue = progressToValue(
                                    progress, effect.showMultiplicand
                                )
                                // Progress at or past either end of the bar is pinned to the
                                // effect's exact minValue or maxValue, so rounding in
                                // progressToValue cannot push the stored value past its limits; if
                                // the view is gone, 0 and 100 serve as the bounds.
                                if (progress.toFloat() <= (view?.findViewById<EffectSeekBar>(R.id.J1)
                                        ?.getMin()?.toFloat() ?: 0f)
                                ) {
                                    newValue = effect.minValue
                                }
                                if (progress.toFloat() >= (view?.findViewById<EffectSeekBar>(R.id.J1)
                                        ?.getMax()?.toFloat() ?: 100f)
                                ) {
                                    newValue = effect.maxValue
                                }
                                // delValue is the default value on the progress scale. The item's
                                // stateFlow gets true when the new progress differs from it: if
                                // the default maps to progress 50, a drag ending on 50 emits false
                                // and any other stop emits true.
                                val delValue =
                                    valueToProgress(effect.getSafeFaceDelValue(), effect.showMultiplicand)
                                LogWrapper.info(
                                    TAG,
                                    "onProgressChange: progress=$progress newValue=$newValue delValue=$delValue minValue=${effect.minValue} maxValue=${effect.maxValue}"
                                )
                                requireSettingViewModel()?.updateMattingParams(effect, newValue)
                                (newItem as GreenMattingCommonItem).stateFlow.tryEmit(progress != delValue)
                            }
                        }
                    })
                } ?: run {
                    view?.findViewById<EffectSeekBar>(R.id.J1)?.setViewInvisible()
                    componentViewModel?.greenMattingRepoFlow?.value?.bgPathFlow?.tryEmit(null)
                }
            }
        }
    }

    private fun requireSettingViewModel(): GreenMattingSettingViewModel? {
        return settingViewModel
    }

    /**
     * Each new view clears the confirmed state and emits true on mutableFlagFlow, which marks the
     * dialog as open for anything that collects that flow.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        LogWrapper.info(TAG, "onCreateView:")
        isConfirmed = false
        beautyComponentContext?.commonService?.mutableFlagFlow?.tryEmit(true)
        return inflater.inflate(R.layout.D, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The flag is written before super.onDismiss, so collectors learn the outcome while this
     * fragment is still attached.
     */
    override fun onDismiss(dialog: DialogInterface) {
        LogWrapper.info(TAG, "onDismiss")
        if (isConfirmed) {
            beautyComponentContext?.commonService?.mutableFlagFlow?.tryEmit(null)
        } else {
            beautyComponentContext?.commonService?.mutableFlagFlow?.tryEmit(false)
        }
        // The preview path is cleared on every dismiss, whether or not the user saved, and then
        // the component's user config is forced to update.
        componentViewModel?.greenMattingRepoFlow?.value?.bgPathFlow?.tryEmit(null)
        // 更新设置的用户配置
        componentViewModel?.forceUpdateComponentUserConfig()
        super.onDismiss(dialog)
    }

    /**
     * The window is restyled on each start: height wraps the content and dimAmount 0 leaves the
     * content behind the dialog undimmed.
     */
    override fun onStart() {
        super.onStart()
        setAsLiveBottomDialogStyle(beautyComponentContext?.liveBeautyConfig?.bottomDialogAnimationStyle) {
            height = ViewGroup.LayoutParams.WRAP_CONTENT
            dimAmount = 0f
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated: isOpenTakeColor=$isOpenTakeColor")
        adapter = GreenMattingSettingAdapter(viewLifecycleScope(), beautyComponentContext, componentViewModel)
        // The lambda's adapter is the ResourceAdapter, not the list adapter field; the mask color
        // depends on whether a current live repository exists, and the seek bar takes the theme
        // color as its progress color.
        getResourceAdapter()?.let { adapter ->
            val color = adapter.getBackgroundMaskColor(beautyComponentContext?.currentLiveRepository() != null)
            requireView().findViewById<ConstraintLayout>(R.id.G1).setRoundedBackground(
                color,
                adapter.radius
            )
            requireView().findViewById<EffectSeekBar>(R.id.J1)?.apply {
                progressColor = adapter.getThemeColor()
            }
            requireView().findViewById<EffectSeekBar>(R.id.J1)?.apply {
                progressColor = adapter.getThemeColor()
            }
        }
        // Listeners and view model setup come before the collectors start, so onDataRefreshed and
        // secondLevel are already in place when the first items and selections are collected.
        bindClickListeners()
        initViewModel()
        initRecyclerView()
        updateSeekBar()
    }
}

/*
 * Hosts the beauty-effect panel as a dialog that fills the screen in either orientation, with a
 * child fragment holding the effect pages. A view model is built only when both component objects
 * are supplied; without it, every view-model call here does nothing. Creating the view adds the
 * child fragment, wires dismissal, starts flow observers and reports the panel as shown through
 * the common service. Tip flows from the view model drive a single tip view: each change clears
 * the current tip first. A tip shows with a fading animation and resets its flag after five
 * seconds. Dismissing resets the tip flags and reports the panel as hidden.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import com.yy.dorlania.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.ILiveBeautyConfig
import tv.athena.live.beauty.core.api.bean.PanelDetailFragmentType
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.beauty.BeautyEffectDialogPanelViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.source.BeautyViewSource
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.setBottomDialogWindow
import tv.athena.live.beauty.ui.newui.utils.setLandscapeDialogWindow
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * The constructor arguments are passed straight on to the child page fragment, except for the
 * reload flag, which also decides whether the status listener is set and how effects are reloaded.
 */
internal class BeautyEffectViewPageDialogFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null,
    private val isReloadIfNecessaryDataUnready: Boolean? = null,
    private val specificEffect: List<String>? = null,
    private val targetPosition: Int = -1,
    private val customView: View? = null,
) : NoTitleDialogFragment() {
    companion object {
        private const val TAG = "BeautyEffectViewPageDialogFragment"
    }

    // 上下文或组件viewModel为空时不创建viewModel
    private val viewModelLazy: Lazy<BeautyEffectDialogPanelViewModel?> = if (componentContext != null && componentViewModel != null) {
        // The view model lives in this fragment's own store, so it is shared by every access here
        // and cleared with the fragment. The factory builds it from the two constructor objects.
        createViewModelLazy(
            BeautyEffectDialogPanelViewModel::class,
            { viewModelStore },
            factoryProducer = {
                object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // This factory is only reached in the branch where both objects were
                        // checked non-null.
                        return BeautyEffectDialogPanelViewModel(componentContext!!, componentViewModel!!) as T
                    }
                }
            }
        )
    } else {
        LogWrapper.info("CommonExt", "[createNullableViewModel] fragment:${javaClass.canonicalName} null viewModel")
        // The fallback always yields null and reports itself as initialized, so every
        // `viewModelLazy.value?.` call below does nothing.
        object : Lazy<BeautyEffectDialogPanelViewModel?> {
            override val value: BeautyEffectDialogPanelViewModel?
                get() = null

            override fun isInitialized(): Boolean = true
        }
    }

    /**
     * This is read once at construction. Without a context it is null, and the window helpers then
     * get a null animation style.
     */
    private val liveBeautyConfig: ILiveBeautyConfig? = componentContext?.liveBeautyConfig

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        LogWrapper.info("IntelligentShape", "[BeautyEffectViewPageDialogFragment] [onCreateDialog]")
        return super.onCreateDialog(savedInstanceState)
    }

    /**
     * Orientation is read on each view creation, so a recreated view picks the layout for the
     * current orientation.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val isLandscape = commonSingleService().isLandscape()
        val layoutId = if (isLandscape) {
            R.layout.Widget_BeautyEffect_ViewPageDialog_Landscape
        } else {
            R.layout.Widget_BeautyEffect_ViewPageDialog
        }
        val root = inflater.inflate(layoutId, container, false)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The guide-tip flags are reset so that pending tips don't carry over to the next opening.
     * After that, the panel-hidden state is published.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "onDismiss")
        viewModelLazy.value?.resetBodyParamTooHighTips()
        viewModelLazy.value?.resetSlimBodyGuideTips()
        viewModelLazy.value?.resetLongLegBodyGuideTips()
        updateDialogShow(false)
    }

    /**
     * Window sizing runs on every start. Landscape spans the full width with immersive, fullscreen
     * flags that hide the navigation bar. Portrait spans the full height with no dimming behind
     * it.
     */
    override fun onStart() {
        super.onStart()
        val isLandscape = commonSingleService().isLandscape()
        if (isLandscape) {
            setLandscapeDialogWindow(liveBeautyConfig?.landscapeDialogAnimationStyle) {
                LogWrapper.info("IntelligentShape", "[BeautyEffectViewPageDialogFragment] [onStart]")
                width = ViewGroup.LayoutParams.MATCH_PARENT
                dialog?.window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
            }
        } else {
            setBottomDialogWindow(liveBeautyConfig?.bottomDialogAnimationStyle) {
                height = ViewGroup.LayoutParams.MATCH_PARENT
                dimAmount = 0f // 去除背景变暗
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only an explicit true turns this on; null counts as false here and in the reload call
        // below.
        if (isReloadIfNecessaryDataUnready == true) {
            EffectConfigUtils.setStatusListener(viewLifecycleScope, this, componentContext)
        }

        PanelHideEventUtils.setHideEventListener(componentContext?.commonService, this)

        // This runs before the child fragment is added, so loading starts before any page exists.
        viewModelLazy.value?.reloadEffects(isReloadIfNecessaryDataUnready == true)

        // The fragment is constructed on every call, but it is only added when no tagged child
        // exists.
        val fragment = BeautyEffectViewPageFragment(
            BeautyViewSource.InnerNew,
            componentContext,
            componentViewModel,
            specificEffect,
            targetPosition,
            customView
        )
        // The child fragment is added on onViewCreated unless one is already restored, inside the
        // dialog's own content container.
        if (childFragmentManager.findFragmentByTag("BeautyEffectViewPageFragment") == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.mBeautyEffectDialogContent, fragment, "BeautyEffectViewPageFragment")
                .commit()
        }

        // 关闭
        view.findViewById<ConstraintLayout>(R.id.mRootDialogLayout).setOnClickListener {
            // Tapping anywhere on the root layout dismisses the dialog.
            dismiss()
        }

        // 设置各种监听
        observeShowDialogFlow()
        // Observers start after the child transaction is committed and before the shown state is
        // published.
        observeBodyTips()

        // 显示
        updateDialogShow(true)
    }

    /**
     * Each flow is collected while the view lifecycle is at least started. Each handler clears the
     * current tip before it may show a new one, so only one tip is visible at a time. A shown tip
     * resets its own flag in the view model five seconds later.
     */
    private fun observeBodyTips() {
        viewModelLazy.value?.curEditEffectItem?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect {
                    LogWrapper.info(TAG, "[handleBodyTips] curEditEffectItem:$it")
                    // 清理body tips
                    viewModelLazy.value?.resetBodyParamTooHighTips()
                }
            }
        }

        viewModelLazy.value?.getTipsVisibleFlow()?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect {
                    LogWrapper.info(TAG, "[handleBodyTips] bodyParamsTooHighTipsStatus:$it")
                    // Clearing first also removes the previous tip's pending reset runnable, so a
                    // stale reset cannot fire after a new tip appears.
                    clearBodyTips()

                    if (it) {
                        showTips(getString(R.string.beauty_body_res_max_tips)) {
                            viewModelLazy.value?.resetBodyParamTooHighTips()
                        }
                    }
                }
            }
        }

        viewModelLazy.value?.getTertiaryTipsFlow()?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect {
                    clearBodyTips()
                    LogWrapper.info(TAG, "[handleBodyTips] slimFirstUseGuideTipsStatus:$it")
                    if (it) {
                        showTips(getString(R.string.beauty_slim_first_use_guide_tips)) {
                            viewModelLazy.value?.resetSlimBodyGuideTips()
                        }
                    }
                }
            }
        }

        viewModelLazy.value?.getPrimaryTipsFlow()?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect {
                    clearBodyTips()
                    LogWrapper.info(TAG, "[handleBodyTips] longLegFirstUseGuideTipsStatus:$it")
                    if (it) {
                        showTips(getString(R.string.beauty_long_leg_effect_tips)) {
                            viewModelLazy.value?.resetLongLegBodyGuideTips()
                        }
                    }
                }
            }
        }

        // This flow never shows a tip; any emission only clears the current one.
        viewModelLazy.value?.getSecondaryTipsFlow()?.let { flow ->
            viewLifecycleScope.launchWhenStarted {
                flow.collect {
                    LogWrapper.info(TAG, "[handleBodyTips] shrinkHeadFirstUseGuideTipsStatus:$it")
                    clearBodyTips()
                }
            }
        }
    }

    /**
     * Collection runs only while the view is resumed. Any true emission closes the dialog, and a
     * false one is ignored. With no view model the block ends at once.
     */
    private fun observeShowDialogFlow() {
        viewLifecycleScope.launchWhenResumed {
            viewModelLazy.value?.stateChangeFlow?.collect {
                if (it) {
                    LogWrapper.info(TAG, "[handleShowDialogFlow]")
                    dismiss()
                }
            }
        }
    }

    /**
     * Both the panel-detail type and the ready flag are published through the common service.
     * Nothing is published when the context or its service is null.
     */
    fun updateDialogShow(show: Boolean) {
        LogWrapper.info(TAG, "[updateDialogShow] show:$show ; isShowEffectDetail = ${componentContext?.commonService?.getMutableReadyFlow()}")
        componentContext?.commonService?.getPanelDetailFlow()?.tryEmit(
            if (show) {
                PanelDetailFragmentType.BeautyEffectViewPageDialog
            } else {
                PanelDetailFragmentType.None
            }
        )
        componentContext?.commonService?.getMutableReadyFlow()?.tryEmit(show)
    }

    /**
     * This holds only the most recently posted runnable; clearBodyTips can cancel only that one.
     */
    private var delayedTipsRunnable: Runnable? = null

    // 显示提示文案，5秒后执行回调
    private fun showTips(tips: String, delayRunnable: () -> Unit) {
        // The fade runs 1200 ms and repeats 3 times, which makes 4 runs of 4800 ms. The callback
        // is posted at 5000 ms, just after the animation ends.
        view?.findViewById<TextView>(R.id.mBeautyTipsView)?.apply {
            this.setViewVisible()
            text = tips
            val alphaAnimation = AlphaAnimation(1f, 0.2f).apply {
                duration = 1200L
                interpolator = DecelerateInterpolator()
                repeatCount = 3
            }
            startAnimation(alphaAnimation)

            delayedTipsRunnable = Runnable {
                LogWrapper.info(TAG, "[showTips] postDelayed run")
                delayRunnable()
            }
            // The delay is tied to this view's handler, so clearBodyTips can remove it from the
            // same view.
            postDelayed(delayedTipsRunnable, 5000L)
        }
    }

    /**
     * The same tip view is looked up for each step: stop the fade, cancel the pending reset, then
     * hide the view.
     */
    private fun clearBodyTips() {
        LogWrapper.info(TAG, "[destroyBodyTips]")
        view?.findViewById<TextView>(R.id.mBeautyTipsView)?.clearAnimation()
        view?.findViewById<TextView>(R.id.mBeautyTipsView)?.removeCallbacks(delayedTipsRunnable)
        view?.findViewById<TextView>(R.id.mBeautyTipsView)?.setViewGone()
    }
}

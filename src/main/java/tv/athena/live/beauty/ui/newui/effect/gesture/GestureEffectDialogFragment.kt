/*
 * Runs the gesture effect panel as a dialog that picks a portrait or landscape layout and window
 * style and asks its view model to load effect groups. It rebuilds one child list fragment per
 * group whenever the groups flow emits, and keeps a tip line in step with the current effect. The
 * shared component view model is handed to the effect view model and to every child list fragment.
 * Its panel cache keeps the scroll offset across openings. Panel visibility is set true in
 * onViewCreated and false again in onDismiss.
 */
package tv.athena.live.beauty.ui.newui.effect.gesture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.content.DialogInterface
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.log.LogHelper
import tv.athena.live.beauty.bean.ModifyType
import tv.athena.live.beauty.component.gesture.GestureComponentViewModel
import tv.athena.live.beauty.component.gesture.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.component.common.utils.currentLiveRepository
import tv.athena.live.beauty.core.tempdata.EffectGroup
import tv.athena.live.beauty.ui.api.PanelShowParams
import tv.athena.live.beauty.ui.bridge.commonSingleService
import tv.athena.live.beauty.ui.business.effect.viewmodel.gesture.GestureEffectViewModel
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.gesture.list.GestureEffectListFragment
import tv.athena.live.beauty.ui.newui.utils.EffectConfigUtils
import tv.athena.live.beauty.ui.newui.utils.LoadingManage
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.getBackgroundMaskColor
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setAsLiveLandscapeDialogStyle
import tv.athena.live.beauty.ui.newui.utils.setRoundedBackground
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper
import tv.athena.live.beauty.component.common.resourceAdapter

/**
 * Every parameter defaults to null, so each use below goes through a safe call and quietly does
 * nothing when its source is missing.
 */
class GestureEffectDialogFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: GestureComponentViewModel? = null,
    private val showParams: PanelShowParams? = null,
) : NoTitleDialogFragment() {
    /**
     * These three fields are read once at construction from the component view model and stay null
     * when it is null.
     */
    private val statisticsReport = componentViewModel?.statisticsReport
    private val resourceAdapter =
        componentViewModel?.component?.componentContext?.commonService?.resourceAdapter

    private val beautyConfig = componentViewModel?.component?.componentContext?.liveBeautyConfig

    /**
     * The custom factory is needed because the view model takes the component view model as a
     * constructor argument; the unchecked cast holds only while it is asked for
     * GestureEffectViewModel.
     */
    private val effectViewModel: GestureEffectViewModel by viewModels {
        object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                return GestureEffectViewModel(componentViewModel) as T
            }
        }
    }

    /**
     * Skips all work when the fragment has no context. With three groups it leaves three frames
     * whose child fragments are tagged with suffixes 0, 1 and 2.
     */
    private fun addGroupViews(groups: List<EffectGroup>) {
        context?.let { ctx ->
            val groupsView = requireView().findViewById<LinearLayout>(R.id.ent_gesture_effect_container)
            // Old views and old list fragments are cleared together, since stale fragments would
            // otherwise point at container ids that no longer exist.
            groupsView.removeAllViews()

            val fragmentManager = childFragmentManager
            val transaction = fragmentManager.beginTransaction()
            fragmentManager.fragments.filterIsInstance<GestureEffectListFragment>().forEach {
                transaction.remove(it)
            }
            groups.forEachIndexed { index, group ->
                val viewId = View.generateViewId()
                groupsView.addView(FrameLayout(ctx).also {
                    it.id = viewId
                    it.layoutParams = (ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ))
                })
                transaction.add(
                    viewId,
                    GestureEffectListFragment.newInstance(
                        index,
                        group,
                        componentContext,
                        componentViewModel
                    ),
                    "GestureEffectListFragment_$index"
                )
            }
            // Commits even after state has been saved, accepting that these changes may not be
            // restored instead of throwing.
            transaction.commitAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Orientation is checked only at inflation, so the layout follows the orientation at the
        // time the view is created.
        if (commonSingleService().isLandscape()) {
            return inflater.inflate(R.layout.ent_gesture_effect_dialog_landscape, container, false)
        }
        return inflater.inflate(R.layout.ent_gesture_effect_dialog, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        LogWrapper.info(TAG, "onDismiss: ${this.hashCode()}")
        // Pairs with setPanelVisible(true) in onViewCreated.
        effectViewModel.setPanelVisible(false)
    }

    override fun onStart() {
        super.onStart()
        if (commonSingleService().isLandscape()) { // 横屏
            // Landscape stretches the window to full width, while portrait stretches it to full
            // height.
            setAsLiveLandscapeDialogStyle(beautyConfig?.landscapeDialogAnimationStyle) {
                width = WindowManager.LayoutParams.MATCH_PARENT
            }
        } else {
            setAsLiveBottomDialogStyle(beautyConfig?.bottomDialogAnimationStyle) {
                height = WindowManager.LayoutParams.MATCH_PARENT
                // A zero dim amount leaves whatever sits behind the panel undarkened.
                dimAmount = 0.0f
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        LogWrapper.info(TAG, "onViewCreated: ${this.hashCode()}")
        showParams?.also {
            if (it.reloadEffect) {
                EffectConfigUtils.setStatusListener(viewLifecycleScope, this, componentContext)
            }
        }

        PanelHideEventUtils.setHideEventListener(componentContext?.commonService, this@GestureEffectDialogFragment)
        // This is true only when showParams exists and asks for a reload, so null params mean no
        // reload.
        effectViewModel.reloadEffectData(showParams?.reloadEffect == true)
        effectViewModel.setPanelVisible(true)

        // The mask colour depends on whether a current live repository exists, and the card is
        // restyled only when the resource adapter is present.
        resourceAdapter?.let {
            val maskColor = it.getBackgroundMaskColor(
                componentContext?.currentLiveRepository() != null
            )
            requireView().findViewById<NestedScrollView>(R.id.ent_gesture_effect_container_scroll)?.also { card ->
                card.setRoundedBackground(maskColor, it.radius)
            }
        }

        // Clicks that reach the root layout close the dialog.
        requireView().findViewById<ConstraintLayout>(R.id.ent_gesture_effect_root).setOnClickListener {
            dismiss()
        }
        // The cancel action waits until resumed, then reports the cancel, fetches effect data
        // again and sets the beauty mode to gesture.
        requireView().findViewById<TextView>(R.id.ent_gesture_effect_cancel).setOnClickListener {
            viewLifecycleScope.launchWhenResumed {
                statisticsReport?.reportAllEffectCancel()
                effectViewModel.fetchEffectData()
                componentContext?.commonService?.setBeautyMode(ModifyType.GESTURE)
            }
        }
        effectViewModel.effectGroupsFlow?.also {
            viewLifecycleScope.launchWhenStarted {
                it.collect { data ->
                    LogHelper.logListValue("gestureTypeDataFlow: ", data, TAG)
                    // A null emission leaves the existing group views in place.
                    data?.also { buguaGroups ->
                        addGroupViews(buguaGroups)
                    }

                    // Posting defers the scroll until after work already queued on the view,
                    // giving newly added groups a chance to be laid out. The no-op listener goes
                    // on first so the restoring scrollTo is not written back to the cache. The
                    // saving listener replaces it only afterwards. Without a cache the offset
                    // falls back to 0.
                    getView()?.findViewById<NestedScrollView>(R.id.ent_gesture_effect_container_scroll)?.post {
                        getView()?.findViewById<NestedScrollView>(R.id.ent_gesture_effect_container_scroll)
                            ?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
                                // DO NOT REMOVE!
                            })
                        getView()?.findViewById<NestedScrollView>(R.id.ent_gesture_effect_container_scroll)
                            ?.scrollTo(0, componentViewModel?.gesturePanelDialogCache?.getScrollHeight() ?: 0)
                        getView()?.findViewById<NestedScrollView>(R.id.ent_gesture_effect_container_scroll)
                            ?.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, scrollY, _, _ ->
                                componentViewModel?.gesturePanelDialogCache?.setScrollHeight(scrollY)
                            })
                    }
                }
            }
        }

        viewLifecycleScope.launchWhenCreated {
            // A spinner shows only when no groups are cached yet, so a reopened panel with cached
            // groups loads silently.
            val loading = if (effectViewModel.effectGroupsFlow?.value.isNullOrEmpty()) {
                LoadingManage(requireView().findViewById<LinearLayout>(R.id.ent_gesture_effect_container)).also {
                    it.showLoading()
                }
            } else {
                null
            }

            // Suspends until groups are fetched, and then the spinner, if any, is hidden.
            effectViewModel.getEffectGroups()
            loading?.hideLoading()
        }

        val gestureNotifyTv = requireView().findViewById<TextView>(R.id.ent_gesture_effect_tip)
        // The default tip is shown before any effect arrives and is reused whenever the effect or
        // its tip is null.
        val default = gestureNotifyTv.context.getString(R.string.ent_gesture_default_gesture_tip)
        gestureNotifyTv.text = default
        effectViewModel.effectFlow?.also {
            viewLifecycleScope.launchWhenStarted {
                it.collect { data ->
                    LogWrapper.info(TAG, "addGestureNotify, collect effect: $data")
                    val tip = data?.gestureTipValue ?: default
                    gestureNotifyTv.text = tip
                }
            }
        }
    }

    companion object {
        /**
         * This tag labels this fragment's log lines and is passed to the list logger.
         */
        const val TAG: String = "GestureEffectDialogFragment"
    }
}

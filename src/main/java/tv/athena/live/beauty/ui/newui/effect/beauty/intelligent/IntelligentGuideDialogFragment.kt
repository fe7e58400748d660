/*
 * Shows a guide dialog whose start control makes sure two effect resources, one for rendering and
 * one for calculating, have downloaded before it opens IntelligentShapePrepareFragment. All state
 * is read through getters on the view model's current manager. When the manager or view model is
 * null, the Success checks fail. The flow then ends in a toast rather than a crash. Screen
 * orientation is saved in onCreate and restored in onDismiss. That restore is skipped when
 * shapePrepareShown records that the dialog handed off to the shape-prepare fragment.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.intelligent

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.effect.EffectDownloadState
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.toastService
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust.IntelligentShapePrepareFragment
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.makeDialogFullscreen
import tv.athena.live.beauty.ui.newui.utils.setCenteredDialogLayout
import tv.athena.live.beauty.ui.newui.utils.setViewGone
import tv.athena.live.beauty.ui.newui.utils.setViewVisible
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

class IntelligentGuideDialogFragment(
    private val componentContext: BeautyComponentContext? = null,
    private val componentViewModel: BeautyComponentViewModel? = null
) : NoTitleDialogFragment() {

    companion object {
        private const val TAG = "IntelligentGuideDialogFragment"
    }

    /**
     * These getters re-read the manager flow's current value on every access, so a manager swapped
     * in the view model is picked up without recreating the dialog.
     */
    private val manage: IntelligentManage?
        get() = componentViewModel?.intelligentManageFlow?.value
    private val renderEffectState: StateFlow<EffectDownloadState?>?
        get() = manage?.getRenderEffectState()
    private val calculateEffectState: StateFlow<EffectDownloadState?>?
        get() = manage?.getCalculateEffectState()

    /**
     * This is set just before the hand-off, so onDismiss does not restore the orientation.
     */
    private var shapePrepareShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The current orientation is saved before the next line overwrites it, because
        // restoreLastScreenOrientation in onDismiss depends on this saved value.
        manage?.repository?.setLastScreenOrientation(activity?.requestedOrientation)
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val liveBeautyConfig = componentContext?.liveBeautyConfig
        // YY mode gets a fullscreen panel-type window. Every other mode, including a null config,
        // gets a centered dialog layout.
        if (liveBeautyConfig?.beautyMode == BeautyMode.YY) {
            val superDialog = super.onCreateDialog(savedInstanceState)
            val dialog = makeDialogFullscreen(superDialog)
            dialog.window?.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL)
            return dialog
        } else {
            return super.onCreateDialog(savedInstanceState)
                .setCenteredDialogLayout()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.L, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        if (!shapePrepareShown) {
            manage?.restoreLastScreenOrientation(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        PanelHideEventUtils.setHideEventListener(componentContext?.commonService, this)

        // This resets the start control to enabled with full text alpha and no progress bar, which
        // is the state setDownloadingUi(false) defines.
        setDownloadingUi(false)

        view.findViewById<LinearLayout>(R.id.y3).setOnClickListener {
            // The click launches a coroutine because clickStart suspends while it waits on the
            // effect state flows.
            viewLifecycleScope.launch {
                clickStart()
            }
        }

        view.findViewById<ImageView>(R.id.e3).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }

    private suspend fun clickStart() {
        LogWrapper.info(
            TAG,
            "[clickStart] renderEffectState:${renderEffectState?.value}, calculateEffectState:${calculateEffectState?.value}"
        )
        componentViewModel?.beautyStatisticsReport?.reportClick("", "4", true)
        // This is the fast path. When both effects are already Success, the dialog opens the
        // shape-prepare fragment at once, without showing the loading state.
        if (renderEffectState?.value is EffectDownloadState.Success && calculateEffectState?.value is EffectDownloadState.Success) {
            shapePrepareShown = true
            IntelligentShapePrepareFragment(componentContext, componentViewModel, selectedEffect, true)
                .show(requireActivity().supportFragmentManager, "IntelligentShapePrepareFragment")
            dismissAllowingStateLoss()
        } else {
            setDownloadingUi(true)

            // This asks the manager to start any needed preparation before the code waits on the
            // flows below.
            manage?.ensureIntelligentPrepare()

            // Wait until both effects have left the downloading state
            val targetRender = renderEffectState?.first { it != null && it != EffectDownloadState.Downloading }
            // first suspends until a non-null, non-Downloading value arrives. If the manager is
            // null, the flow is null, so this yields null without waiting.
            val targetCalculate = calculateEffectState?.first { it != null && it != EffectDownloadState.Downloading }
            LogWrapper.info(TAG, "[clickStart] recheck renderEffectState:${targetRender}, calculateEffectState:${targetCalculate}")

            // The loading state is cleared before branching, so the control is usable again if the
            // toast path is taken.
            setDownloadingUi(false)

            if (targetRender is EffectDownloadState.Success && targetCalculate is EffectDownloadState.Success) {
                shapePrepareShown = true
                IntelligentShapePrepareFragment(componentContext, componentViewModel, selectedEffect, true)
                    .show(requireActivity().supportFragmentManager, "IntelligentShapePrepareFragment")
                dismissAllowingStateLoss()
            } else {
                // Any outcome other than two Success values reaches this branch, for example a
                // non-Success state or null from a missing manager.
                toastService.showToast(getString(R.string.b0))
            }
        }
    }

    /**
     * This is the first element of the currently observed effect pair. It is null if any link in
     * the chain is null.
     */
    private val selectedEffect: ServerEffect?
        get() = componentContext?.coreEffectDataApi?.observeEffectPair()?.value?.first

    /**
     * This toggles the start control's enabled state, the text alpha between 0.4 and 1.0, and the
     * progress bar's visibility together. It must run only while the fragment's view exists,
     * because requireView throws otherwise.
     */
    private fun setDownloadingUi(isDownloading: Boolean) {
        if (isDownloading) {
            requireView().findViewById<LinearLayout>(R.id.y3).isEnabled = false
            requireView().findViewById<TextView>(R.id.Q5).alpha = 0.4f
            requireView().findViewById<ProgressBar>(R.id.c4).setViewVisible()
        } else {
            requireView().findViewById<LinearLayout>(R.id.y3).isEnabled = true
            requireView().findViewById<TextView>(R.id.Q5).alpha = 1.0f
            requireView().findViewById<ProgressBar>(R.id.c4).setViewGone()
        }
    }
}

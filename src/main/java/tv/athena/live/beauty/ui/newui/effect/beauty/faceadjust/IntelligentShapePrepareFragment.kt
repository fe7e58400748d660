/*
 * Shows a full-screen dialog that asks the user to pick one of two options before AI face shaping
 * runs, then hands off to the calculation dialog. onViewCreated wires the click handlers, and
 * outside YY mode it first asks for confirmation. Each option click marks one of the two frames
 * selected and passes the choice to the repository through setSex. The start button checks that a
 * choice exists, shows IntelligentShapeCalculateFragment, reports statistics and dismisses. The
 * calculateStarted flag links startCalculation to onDismiss, so the screen orientation is restored
 * only when the user leaves without starting.
 */
package tv.athena.live.beauty.ui.newui.effect.beauty.faceadjust

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.log.LogHelper

import tv.athena.live.beauty.component.beauty.BeautyComponentViewModel
import tv.athena.live.beauty.component.beauty.R
import tv.athena.live.beauty.component.common.BeautyComponentContext
import tv.athena.live.beauty.core.api.ResourceAdapter
import tv.athena.live.beauty.core.api.bean.BeautyMode
import tv.athena.live.beauty.core.tempdata.ServerEffect
import tv.athena.live.beauty.ui.bridge.getToastService
import tv.athena.live.beauty.ui.newui.effect.NoTitleDialogFragment
import tv.athena.live.beauty.ui.newui.effect.beauty.intelligent.IntelligentRepository
import tv.athena.live.beauty.ui.newui.effect.sticker.edit.drag.getScreenHeight
import tv.athena.live.beauty.ui.newui.utils.PanelHideEventUtils
import tv.athena.live.beauty.ui.newui.utils.setAsLiveBottomDialogStyle
import tv.athena.live.beauty.ui.newui.utils.viewLifecycleScope
import tv.athena.live.beauty.utils.LogWrapper

/**
 * Every collaborator is nullable and defaults to null, so most uses go through safe calls and
 * quietly do nothing when one is missing.
 */
class IntelligentShapePrepareFragment(
    val componentContext: BeautyComponentContext? = null,
    val componentViewModel: BeautyComponentViewModel? = null,
    val serverEffect: ServerEffect? = null,
    private val fromNewGuide: Boolean = false
) : NoTitleDialogFragment() {
    /**
     * Read once at construction; it is null whenever componentContext or its commonService is
     * null, and then applyTextColors keeps the layout's colors.
     */
    private val resourceAdapter: ResourceAdapter? =
        componentContext?.commonService?.getResourceAdapter()
    /**
     * Set in startCalculation before dismiss(), so the onDismiss that follows sees true and skips
     * restoring the orientation.
     */
    private var calculateStarted = false


    // Outside YY mode the user has to confirm AI shaping first; the panel closes otherwise.
    private fun ensureUseAiShape() {
        if (componentContext?.liveBeautyConfig?.beautyMode == BeautyMode.YY){
            return
        }
        viewLifecycleScope().launchWhenCreated {
            // The == true check turns a null view model or tip into false. With no view model, for
            // example, confirm is false and the dialog dismisses itself.
            val confirm = componentViewModel?.tip?.showIntelligentShapeAlertTips(requireContext(), childFragmentManager) == true
            LogHelper.logBooleanValue("ensure confirm ai shape result:", TAG, confirm)
            if (!confirm){
                dismissAllowingStateLoss()
            }
        }
    }

    /**
     * Returns null if any step of the view-model chain is null, and then the setSex and getSex
     * calls that use it are skipped.
     */
    private fun getRepository(): IntelligentRepository? {
        return componentViewModel?.intelligentManageFlow?.value?.getRepository()
    }


    /**
     * Uses requireView(), so it must run after the view exists; onViewCreated calls it, and
     * calling it earlier would throw.
     */
    private fun initListeners() {
        PanelHideEventUtils.setHideEventListener(
            componentContext?.commonService,
            this
        )
        applyTextColors()
        requireView().findViewById<FrameLayout>(R.id.S2)
            .setOnClickListener { selectOptionOne(it) }
        requireView().findViewById<FrameLayout>(R.id.W2)
            .setOnClickListener { selectOptionTwo(it) }
        requireView().findViewById<ImageView>(R.id.U2)
            .setOnClickListener { onCloseClick(it) }
        requireView().findViewById<Button>(R.id.d5)
            .setOnClickListener { startCalculation() }

        ensureUseAiShape()
    }

    private fun initData() {
        LogWrapper.info(
            "IntelligentShape",
            "[IntelligentShapePrepareFragment] [initData] serverEffect = $serverEffect"
        )
    }

    /**
     * The two option handlers select their own frame and deselect the other, so at most one stays
     * selected and the last click wins.
     */
    private fun selectOptionOne(view: View) {
        requireView().findViewById<FrameLayout>(R.id.S2).setSelected(true)
        requireView().findViewById<FrameLayout>(R.id.W2).setSelected(false)
        getRepository()?.setSex(true)
    }

    private fun selectOptionTwo(view: View) {
        requireView().findViewById<FrameLayout>(R.id.S2).setSelected(false)
        requireView().findViewById<FrameLayout>(R.id.W2).setSelected(true)
        getRepository()?.setSex(false)
    }


    private fun applyTextColors() {
        if (resourceAdapter != null) {
            requireView().findViewById<TextView>(R.id.E5).setTextColor(resourceAdapter.textColor)
            requireView().findViewById<TextView>(R.id.F5).setTextColor(resourceAdapter.textColor)
            requireView().findViewById<Button>(R.id.d5)
                .setTextColor(resourceAdapter.getDefaultColor())
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }


    /**
     * Makes the dialog window transparent and full screen with a 0.6 dim, laid out into short-edge
     * cutouts. The window!! throws if the dialog has no window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = dialog.window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.height = ViewGroup.LayoutParams.MATCH_PARENT
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        params?.dimAmount = 0.6f
        params?.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        dialog.window?.attributes = params
        dialog.window!!.setupStatusBar(Color.TRANSPARENT)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The lambda sets the window height to the screen height, a dim of 0 and the fullscreen
        // flag, through the configured bottom-dialog animation style.
        setAsLiveBottomDialogStyle(componentContext?.liveBeautyConfig?.bottomDialogAnimationStyle) {
            height = getScreenHeight()
            LogWrapper.info(
                "IntelligentShape",
                "[IntelligentShapePrepareFragment] [onStart] 33setHeight = ${getScreenHeight()}"
            )
            dimAmount = 0F
            flags = flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        }
        return inflater.inflate(R.layout.N, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A plain close, a tap outside or a declined confirmation leaves calculateStarted false, so
     * the orientation is restored. Starting the calculation skips this.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!calculateStarted) {
            componentViewModel?.intelligentManageFlow?.value?.restoreLastScreenOrientation(activity)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListeners()
    }

    /**
     * If the repository is missing, sex is null and sex.toString() sends the string "null".
     */
    fun reportStatistics() {
        val sex = getRepository()?.getSex()?.value
        componentViewModel?.beautyStatisticsReport?.reportIntelligentShapeStart(sex.toString(), "1", fromNewGuide)
    }


    private fun startCalculation() {
        LogWrapper.info(
            "IntelligentShape",
            "[IntelligentShapePrepareFragment] [startclick ] ${requireView().findViewById<FrameLayout>(
                R.id.S2
            ).isSelected} - ${requireView().findViewById<FrameLayout>(R.id.W2).isSelected}"
        )
        // A selection is required. If neither frame is selected, only a toast shows and the dialog
        // stays open. If either one is selected, the handoff proceeds.
        if (requireView().findViewById<FrameLayout>(R.id.S2)
                .isSelected || requireView().findViewById<FrameLayout>(R.id.W2).isSelected
        ) {
            val fragmentManager = activity?.supportFragmentManager
            if (fragmentManager == null) {
                LogWrapper.info("FaceAdjustEffectFragment", "activity manager == null")
                // Returning here leaves calculateStarted false, so the dialog stays open and can
                // still restore the orientation later.
                return
            }
            calculateStarted = true
            // The next dialog is shown and the statistics are reported while this fragment is
            // still attached. dismiss() comes last.
            IntelligentShapeCalculateFragment(componentContext, componentViewModel, fromNewGuide).show(
                fragmentManager,
                "IntelligentShapeCalculateFragment"
            )
            reportStatistics()
            dismiss()
        } else {
            getToastService().showToast(getString(R.string.Y))
        }
    }

    /**
     * Clearing the translucent flag and allowing system bar backgrounds lets statusBarColor take
     * effect. The layout flags let the content extend under the status bar.
     */
    private fun Window.setupStatusBar(statusColor: Int) {
        val window: Window = this
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        val decorView = window.decorView
        decorView.systemUiVisibility = decorView.systemUiVisibility or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = statusColor
    }

    companion object {
        /**
         * Used as the log tag for the confirmation result in ensureUseAiShape.
         */
        const val TAG = "IntelligentShapePrepareFragment"
    }
}
